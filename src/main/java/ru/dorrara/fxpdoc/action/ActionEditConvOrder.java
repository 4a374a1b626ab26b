package ru.dorrara.fxpdoc.action;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.util.PojoUtil;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.ResultForm;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fxpdoc.conv_b_i.EditConvController;
import ru.dorrara.fxpdoc.conv_b_i.PConvDataObject;
import ru.dorrara.fxpdoc.conv_b_i.PConvEntity;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;

/**
 * Conversion order editor; the form mode depends on the stage set in the pre-callback.
 */
public class ActionEditConvOrder extends ActionEditOrder<PConvDataObject>
{
    public ActionEditConvOrder()
    {
        //<editor-fold defaultstate="collapsed" desc="public ActionEditConvOrder() - конструктор по умолчанию">
        super(ActionBundle.getString("ActionEditConvOrder"),
              new PConvDataObject());
        super.setDefaultHandler(event -> this.defaultHandler(event));
        //</editor-fold>
    }

    public ActionEditConvOrder(Consumer<PConvDataObject> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - default-обработчик action-а (он можен быть переопределен через конструктор)">
        Map<String, Object> prop = new HashMap<>();
        // The post-callback is given to the form as a property and is not called by this action;
        // the form decides when to call it.
        prop.put(EditConvController.PROPERTY_CALLBACK_REGISTER, clbPost);
        FXFormLauncher<PConvDataObject> fl = new FXFormLauncher(tc, vc, EditConvController.class);
        // Only the SHOW stage opens read-only; every other stage, INSERT included, opens for
        // editing.
        fl.dialogMode((actObj.getStage() == RegisterStageEnum.SHOW ? AbstractBaseController.FormModeEnum.VM_SHOW : AbstractBaseController.FormModeEnum.VM_EDIT))
                .dataObject(actObj)
                .initProperties(prop)
                .callback(this::launchResult);
        // A validator is attached only if one was set before the action runs.
        if (validator != null)
        {
            fl.formValidators(validator);
        }
        fl.doModal();
        //</editor-fold>
    }

    /**
     * Открыть форму редактирования распоряжения, заполненную на основании
     * заданного Map
     *
     * @param vc  контекст Jinvoice
     * @param tc  контекст БД
     * @param map Map, содержащий поля для создания предзаполненного
     * распоряжения
     * @param rf  callback, получающий результат закрытия формы
     */
    public static void showCreateConvOrder(ViewContext vc, TaskContext tc, final Map<String, Object> map, final Consumer<ResultForm<Object>> rf)
    {
        //<editor-fold defaultstate="collapsed" desc="public static void showCreateConvOrder(ViewContext vc, TaskContext tc, final Map<String, Object> map, final Consumer<ResultForm<Object>> rf) открыть форму редактирования распоряжения, заполненную на основании заданного Map, используя callback">
        final boolean[] reg =
        {
            false
        };
        // A new action for each call, so its state is not shared between calls.
        ActionEditConvOrder act = new ActionEditConvOrder();
        act.setActionContext(vc, tc);
        act.setActionPreCallback(
            cdo ->
            {
                cdo.setStage(RegisterStageEnum.INSERT);
                // The entity is built from the map when the form asks for it, not here.
                cdo.setOnCreateEntityObject(new ConvMapConverter(map));
            });
        // A one-element array lets the lambda record that the form called the post-callback, since
        // captured locals must be effectively final.
        act.setActionPostCallback(ok -> reg[0] = true);
        act.setActionFinallyCallback(() -> 
        {
            ResultForm<Object> ok = new ResultForm<>();
            // RET_OK only if the post-callback ran before the form closed; otherwise RET_CANCEL,
            // whatever button closed the form.
            ok.setFormReturn(reg[0]?AbstractBaseController.FormReturnEnum.RET_OK:AbstractBaseController.FormReturnEnum.RET_CANCEL);
            rf.accept(ok);
        });
        // Runs the pre-callback, then the default handler, which opens the modal form.
        act.handle();
        //</editor-fold>
    }

    /**
     * Открыть форму редактирования распоряжения, заполненную на основании
     * заданного Map
     *
     * @param vc  контекст Jinvoice
     * @param tc  контекст БД
     * @param map Map, содержащий поля для создания предзаполненного
     * распоряжения
     */
    public static void showCreateConvOrder(ViewContext vc, TaskContext tc, final Map<String, Object> map)
    {
        //<editor-fold defaultstate="collapsed" desc="public static void showCreateConvOrder(ViewContext vc, TaskContext tc, final Map<String, Object> map) - открыть форму редактирования распоряжения, заполненную на основании заданного Map">
        ActionEditConvOrder act = new ActionEditConvOrder();
        act.setActionContext(vc, tc);
        act.setActionPreCallback(
            cdo ->
            {
                cdo.setStage(RegisterStageEnum.INSERT);
                cdo.setOnCreateEntityObject(new ConvMapConverter(map));
            });
        // No post or finally callback, so the caller gets no result.
        act.handle();
        //</editor-fold>
    }

    /**
     * Keeps a reference to the caller's map, so changes made before create runs are seen.
     */
    private static class ConvMapConverter implements PConvDataObject.ICreateEntityObject
    {
        final Map<String, Object> map;

        private ConvMapConverter(Map<String, Object> map)
        {
            this.map = map;
        }

        /**
         * Loads the entity from the map; exceptions from the load go to the caller of create.
         */
        @Override
        public PConvEntity create(TaskContext tc) throws Exception
        {
            //<editor-fold defaultstate="collapsed" desc="public PConvEntity create(TaskContext tc) throws Exception - загрузить запись из Map">
            PConvEntity p = PojoUtil.load(PConvEntity.class, map);
            return p;
            //</editor-fold>
        }
    }
}
