package ru.dorrara.fxpdoc.nborder;

import java.util.Objects;

import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.tc.TaskContext;

/**
 * Wraps the PL/SQL calls for VBO documents; every method binds its parameters through a ParamMap
 * and runs the named procedure from the package URL for this class.
 */
public class VboHelper {

    /**
     * Загрузить VBO по данным <i>PVboDoc</i>
     *
     * @param tc контекст задания
     * @param docid id таблицы DocVbo для загрузки связанного объекта
     * @return заполненный объект PVBO
     * @throws Exception
     */
    public static PVboEntity loadEntityFromDpDoc(final TaskContext tc, final Long docid) throws Exception {

        // A null docid fails here with a NullPointerException, before any database call.
        ParamMap pm = new ParamMap("id", Objects.requireNonNull(docid, "is is null"));
        pm.exec(tc, ParamMap.getPlsqlUrl(VboHelper.class), "fillFromDpDoc");
        return (PVboEntity) pm.getPojo(PVboEntity.class);
    }

    /**
     * Загрузить VBO по данным документа <i>Trn_Doc</i>
     *
     * @param tc контекст задания
     * @param trnid id документа в Trn_Doc для загрузки связанного объекта
     * @return заполненный объект PVBO
     * @throws Exception
     */
    public static PVboEntity loadEntityFromTrn(TaskContext tc, final ITrnId trnid) throws Exception {

        ParamMap pm = new ParamMap();
        pm.put("ID_Doc", Objects.requireNonNull(ITrnId.toTrnId(trnid), "is is null"));
        pm.exec(tc, ParamMap.getPlsqlUrl(VboHelper.class), "fillFromTrn");
        return (PVboEntity) pm.getPojo(PVboEntity.class);
    }

    /**
     * Регистрация платежного документа. Вызов процедуры NBALANCE$Make_Order
     *
     * @param tc контекст задания
     * @param entity данные формируемого документа
     * @param opt параметры регистрации
     */
    public static PVboRegisterResult invokeNBALANCE$Make_Order(TaskContext tc, PVboEntity entity, PRegOptions opt) throws Exception {

        ParamMap pm = new ParamMap();
        pm.putPojo(entity);
        // Without options, CallBack and ID_Doc are passed as nulls.
        pm.put("CallBack",  opt != null ? opt.getCallBack() : null);
        pm.put("ID_Doc",    opt != null ? ITrnId.toTrnId(opt.getId()) : null);
        pm.put("TabTrnAttr",ITrnAttr.toTabTrnAttr( entity.getTrnAttr() ));
        pm.put("TabCatNum", ICatNum.toTabCatNum( entity.getCatGr() ));

        pm.put("TabVboValue", entity.getVboValue());

        pm.exec(tc, ParamMap.getPlsqlUrl(VboHelper.class), "NBALANCE$Make_Order");

        // Success means the OUT value ok equals 0; id and ErrorMsg are read back whatever the
        // outcome.
        PVboRegisterResult res = new PVboRegisterResult(pm.getIntValue("ok") == 0, (ITrnId) pm.getParam("id"), pm.getString("ErrorMsg"));
        res.RegPrintOption = pm.getString("RegPrintOption");
        res.UseAltPrint = pm.getString("UseAltPrint");

        return res;
    }

    /**
     * Регистрация платежного документа. Вызов процедуры NBALANCE$Update_Order
     *
     * @param tc контекст задания
     * @param entity данные формируемого документа
     * @param opt параметры регистрации
     */
    public static PVboRegisterResult invokeNBALANCE$Update_Order(TaskContext tc, PVboEntity entity, PRegOptions opt) throws Exception {

        ParamMap pm = new ParamMap();
        pm.putPojo(entity);
        pm.put("CallBack",  opt != null ? opt.getCallBack() : null);
        pm.put("ID_Doc",    opt != null ? ITrnId.toTrnId(opt.getId()) : null);
        pm.put("TabTrnAttr",ITrnAttr.toTabTrnAttr( entity.getTrnAttr() ));
        pm.put("TabCatNum", ICatNum.toTabCatNum( entity.getCatGr() ));
        pm.put("TabVboValue", entity.getVboValue());

        pm.exec(tc, ParamMap.getPlsqlUrl(VboHelper.class), "NBALANCE$Update_Order");

        // Same result mapping as Make_Order: ok equal to 0 means success.
        PVboRegisterResult res = new PVboRegisterResult(pm.getIntValue("ok") == 0, (ITrnId) pm.getParam("id"), pm.getString("ErrorMsg"));
        res.RegPrintOption = pm.getString("RegPrintOption");
        res.UseAltPrint = pm.getString("UseAltPrint");

        return res;
    }

    /**
     * Вызов процедуры контрольной проверки документа
     *
     * @param tc контекст задания
     * @param entity данные формируемого документа
     */
    public static PVboPostControlResult postControlEntity(final TaskContext tc, final PVboEntity entity) throws Exception {

        // Sends the same entity, attribute, category and value tables as registration, but no
        // options.
        ParamMap pm = new ParamMap();
        pm.putPojo(entity);
        pm.put("TabTrnAttr",ITrnAttr.toTabTrnAttr( entity.getTrnAttr() ));
        pm.put("TabCatNum", ICatNum.toTabCatNum( entity.getCatGr() ));

        pm.put("TabVboValue", entity.getVboValue());

        pm.exec(tc, ParamMap.getPlsqlUrl(VboHelper.class), "postControlEntity");
        return new PVboPostControlResult(pm.getIntValue("ok") == 0, (ITrnId) pm.getParam("id"), pm.getString("ErrorMsg"));
    }
}
