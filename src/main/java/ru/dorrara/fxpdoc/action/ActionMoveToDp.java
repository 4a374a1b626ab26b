package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.control.EditMoveToDpController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/*  Служебный класс, предназначенный для выполнения Action-ов с pojo-объектами для реализации диалога Edit.MOVE_TO_DP
    
    Выходной pojo-объект посредством конструктора, копирует имена и значения полей с входного pojo-объекта
        если значения соответствующих полей в выходном pojo-объекте изменятся, 
            то на уровне формы они изменятся и в исходном pojo-объекте (будет использован reflection)
*/

public class ActionMoveToDp extends ActionBiComp<ActionMoveToDp.PMoveToDp, ActionMoveToDp.PMoveToDpResult>
{
    /**
     * Input object; the pre-callback sets BomBunch and MarkerId through these setters.
     */
    public static class PMoveToDp extends PMoveToDpBase
    {
        public void setBomBunch(String BomBunch)
        {
            this.BomBunch = BomBunch;
        }

        public void setMarkerId(Long MarkerId)
        {
            this.MarkerId = MarkerId;
        }
    }

    /**
     * Result for the post-callback: the return code and a copy of the final data object's base
     * fields.
     */
    public static class PMoveToDpResult extends PMoveToDpBase
    {
        private final AbstractBaseController.FormReturnEnum FormReturn;


        public PMoveToDpResult(AbstractBaseController.FormReturnEnum ok, PMoveToDp in)
        {
            this.FormReturn = ok;
            initFrom(in);
        }


        public AbstractBaseController.FormReturnEnum getFormReturn()
        {
            return FormReturn;
        }
    }

    /**
     * Fields shared by input and result; initFrom copies exactly the fields declared here.
     */
    static class PMoveToDpBase
    {
        protected String BomBunch;
        protected Long MarkerId;


        @Column(name = "BomBunch")
        public String getBomBunch()
        {
            return BomBunch;
        }

        @Column(name = "MarkerId")
        public Long getMarkerId()
        {
            return MarkerId;
        }

        /**
         * A null source leaves all fields null. The copy is shallow, and errors are rethrown
         * unchecked.
         */
        protected final void initFrom(PMoveToDpBase obj)
        {
            if (obj == null)
                return;
            // Поля объявлены как protected, поэтому берутся все объявленные поля базового класса
            Field[] fields = PMoveToDpBase.class.getDeclaredFields();
            for (Field fld : fields)
            {
                try
                {
                    // Works without setAccessible because the protected fields belong to this
                    // nested class.
                    fld.set(this, fld.get(obj));
                }
                catch (IllegalArgumentException | IllegalAccessException | SecurityException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    public ActionMoveToDp()
    {
        super(new IconDescriptorBuilder(FontAwesome.fa_bed, "move").build(),
              ActionBundle.getString("ActionMoveToDp"),
              new PMoveToDp());
        super.setDefaultHandler(event -> this.defaultHandler(event));
    }

    public ActionMoveToDp(Consumer<PMoveToDp> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    public ActionMoveToDp(Consumer<PMoveToDp> preCallback, Consumer<PMoveToDpResult> postCallback)
    {
        this();
        setActionPreCallback(preCallback);
        setActionPostCallback(postCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - default-обработчик action-а (он можен быть переопределен через конструктор)">
        new FXFormLauncher(tc, vc, EditMoveToDpController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .dataObject(actObj)
                .callback(this::launchResult)
                .doModal();
        //</editor-fold>
    }

    // Запуск пользовательского callback-а
    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PMoveToDp> ctrl)
    {
        //<editor-fold defaultstate="collapsed" desc="private void launchResult(ok, ctrl) - вызов пользовательского callback-а">
        if (clbPost != null)
        {
            // Copies from the controller's data object, not from actObj.
            clbPost.accept(new PMoveToDpResult(ok, ctrl.getDataObject()));
        }
        //</editor-fold>
    }
}
