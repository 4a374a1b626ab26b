/*
 * Static bridge between PConvEntity and server-side PL/SQL procedures called through ParamMap.
 * Each method fills a fresh ParamMap and runs exec against the URL from
 * ParamMap.getPlsqlUrl(ConvHelper.class) with a procedure name. It then builds a result object, or
 * fills a new entity, from the output parameters. The register and update calls send the same
 * inputs and read the same outputs; only the procedure name differs, so a change to one usually
 * belongs in the other.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fxpdoc.control.PCustomerAttr;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.tc.TaskContext;

public class ConvHelper {

    public static PConvRegisterResult invokeMO$RegConversion(TaskContext tc, PConvEntity entity, PRegOptions opt) throws Exception {

        ParamMap pm = new ParamMap();

        // The entity's own fields go in through putPojo, and its attribute and category lists are
        // converted separately into the TabTrnAttr and TabCatNum table parameters.
        pm.putPojo(entity);
        pm.put("TabTrnAttr", ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum", ICatNum.toTabCatNum(entity.getCatGrp()));
        // A null opt sends null for both CallBack and ID_Doc instead of failing.
        pm.put("CallBack", opt != null ? opt.getCallBack() : null);
        pm.put("ID_Doc", opt != null ? ITrnId.toTrnId(opt.getId()) : null);

        pm.exec(tc, ParamMap.getPlsqlUrl(ConvHelper.class), "MO$RegConversion");

        // The raw ok integer is passed on unchanged, and RegPrintOption is set on the result
        // afterwards.
        PConvRegisterResult res = new PConvRegisterResult(pm.getIntValue("ok"), (ITrnId) pm.getParam("id"), pm.getString("ErrorMsg"));

        res.RegPrintOption = pm.getString("RegPrintOption");

        return res;
    }

    public static PConvRegisterResult invokeMO$UpdConversion(TaskContext tc, PConvEntity entity, PRegOptions opt) throws Exception {

        ParamMap pm = new ParamMap();

        pm.putPojo(entity);
        pm.put("TabTrnAttr", ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum", ICatNum.toTabCatNum(entity.getCatGrp()));
        pm.put("CallBack", opt != null ? opt.getCallBack() : null);
        pm.put("ID_Doc", opt != null ? ITrnId.toTrnId(opt.getId()) : null);

        pm.exec(tc, ParamMap.getPlsqlUrl(ConvHelper.class), "MO$UpdConversion");

        PConvRegisterResult res = new PConvRegisterResult(pm.getIntValue("ok"), (ITrnId) pm.getParam("id"), pm.getString("ErrorMsg"));

        res.RegPrintOption = pm.getString("RegPrintOption");

        return res;
    }

    public static PConvPostControlResult postControlEntity(TaskContext tc, PConvEntity entity) throws Exception {

        ParamMap pm = new ParamMap();

        pm.putPojo(entity);
        pm.put("TabTrnAttr", ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum", ICatNum.toTabCatNum(entity.getCatGrp()));

        pm.exec(tc, ParamMap.getPlsqlUrl(ConvHelper.class), "postControlEntity");

        // Unlike the register and update results, the success flag here is ok == 0, so ok 0 gives
        // true and any other value, such as 1, gives false.
        PConvPostControlResult res = new PConvPostControlResult(pm.getIntValue("ok") == 0, (ITrnId) pm.getParam("id"), pm.getString("ErrorMsg"));

        return res;
    }

    public static PConvEntity loadEntityFromDpDoc(TaskContext tc, Number id) throws Exception {

        PConvEntity ce = new PConvEntity();

        ParamMap pm = new ParamMap();

        pm.add("id", id);

        pm.exec(tc, ParamMap.getPlsqlUrl(ConvHelper.class), "LoadEntityFromDpDoc");

        pm.getPojo(ce);

        // CRS_TYPE is cleared after the entity has been filled, so any value the procedure
        // returned for it is discarded.
        ce.setCRS_TYPE(null);

        ce.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));
        ce.setCatGrp(pm.getList("CurCatNum", Pcg.class));

        return ce;
    }

    public static PConvEntity loadEntityFromTrn(TaskContext tc, PTrnId id) throws Exception {

        PConvEntity ce = new PConvEntity();

        ParamMap pm = new ParamMap();

        pm.add("id", id);

        pm.exec(tc, ParamMap.getPlsqlUrl(ConvHelper.class), "LoadEntityFromTrn");

        pm.getPojo(ce);

        ce.setCRS_TYPE(null);


        // The customer attributes are read only when the procedure returned a non-null
        // CustomerAttrOk.
        if (pm.get("CustomerAttrOk") != null) {
            ce.setCustomerAttr((PCustomerAttr) pm.getPojo(PCustomerAttr.class, "CustomerAttr"));
        }

        // getTOP() must be non-null after loading, or longValue throws NullPointerException. The
        // Recip pojo is read only for TOP 32.
        if (ce.getTOP().longValue() == 32L) {
            ce.setCashRec((PExternCorrespondent) pm.getPojo(PExternCorrespondent.class, "Recip"));
        }


        ce.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));
        ce.setCatGrp(pm.getList("CurCatNum", Pcg.class));

        return ce;
    }

}
