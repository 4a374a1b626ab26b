package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.control.EditDeleteVerifiableDocController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/*  Служебный класс, предназначенный для выполнения Action-ов с pojo-объектами для реализации диалога Edit.DELETE_VERIFIABLE_DOC (Удаление электронного документа)
    
    Выходной pojo-объект посредством конструктора, копирует имена и значения полей с входного pojo-объекта
        если значения соответствующих полей в выходном pojo-объекте изменятся, 
            то на уровне формы они изменятся и в исходном pojo-объекте (будет использован reflection)
*/

public class ActionDeleteVerifiableDoc extends ActionBiComp<ActionDeleteVerifiableDoc.PDeleteVerifiableDoc, ActionDeleteVerifiableDoc.PDeleteVerifiableDocResult>
{
    /**
     * Input object; only this subclass has setters, so both fields are set in the pre-callback.
     */
    public static class PDeleteVerifiableDoc extends PDeleteVerifiableDocBase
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
     * Result passed to the post-callback: the form return code and a copy of the data object the
     * form finished with.
     */
    public static class PDeleteVerifiableDocResult extends PDeleteVerifiableDocBase
    {
        private final AbstractBaseController.FormReturnEnum FormReturn;


        /**
         * A null input leaves BomBunch and MarkerId null, but FormReturn is still set.
         */
        public PDeleteVerifiableDocResult(AbstractBaseController.FormReturnEnum ok, PDeleteVerifiableDoc in)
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
     * Shared fields of input and result. initFrom reflects over this class only, so FormReturn in
     * the subclass is never copied.
     */
    static class PDeleteVerifiableDocBase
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
         * Shallow field-by-field copy; every field declared here must be assignable from the same
         * field of the source.
         */
        protected final void initFrom(PDeleteVerifiableDocBase obj)
        {
            if (obj == null)
                return;
            // Поля объявлены как protected, поэтому берутся все объявленные поля базового класса
            Field[] fields = PDeleteVerifiableDocBase.class.getDeclaredFields();
            for (Field fld : fields)
            {
                try
                {
                    // Access works because the fields belong to this nested class; a failure is
                    // rethrown unchecked.
                    fld.set(this, fld.get(obj));
                }
                catch (IllegalArgumentException | IllegalAccessException | SecurityException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    public ActionDeleteVerifiableDoc()
    {
        // The form always opens in VM_EDIT with actObj as its data object.
        super(new IconDescriptorBuilder(FontAwesome.fa_remove, "del").build(),
              ActionBundle.getString("ActionDeleteVerifiableDoc"),
              new PDeleteVerifiableDoc());
        super.setDefaultHandler(event -> this.defaultHandler(event));
    }

    public ActionDeleteVerifiableDoc(Consumer<PDeleteVerifiableDoc> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    public ActionDeleteVerifiableDoc(Consumer<PDeleteVerifiableDoc> preCallback, Consumer<PDeleteVerifiableDocResult> postCallback)
    {
        this();
        setActionPreCallback(preCallback);
        setActionPostCallback(postCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - default-обработчик action-а (он можен быть переопределен через конструктор)">
        new FXFormLauncher(tc, vc, EditDeleteVerifiableDocController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .dataObject(actObj)
                .callback(this::launchResult)
                .doModal();
        //</editor-fold>
    }

    // Запуск пользовательского callback-а
    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PDeleteVerifiableDoc> ctrl)
    {
        //<editor-fold defaultstate="collapsed" desc="private void launchResult(ok, ctrl) - вызов пользовательского callback-а">
        if (clbPost != null)
        {
            // Uses the controller's data object, which may differ from actObj if the form replaced
            // it.
            clbPost.accept(new PDeleteVerifiableDocResult(ok, ctrl.getDataObject()));
        }
        //</editor-fold>
    }
}
