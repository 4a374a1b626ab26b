package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxjarc.forms.sign_check_dlg.View_SgVSignck_Controller;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/*  Служебный класс, предназначенный для выполнения Action-ов с pojo-объектами для реализации диалога View.SG_V_SIGNCK (Контроль подлинность подписей документа)
    
    Выходной pojo-объект посредством конструктора, копирует имена и значения полей с входного pojo-объекта
        если значения соответствующих полей в выходном pojo-объекте изменятся, 
            то на уровне формы они изменятся и в исходном pojo-объекте (будет использован reflection)
*/

public class ActionCheckSignTrn extends ActionBiComp<ActionCheckSignTrn.PCheckSignTrn, ActionCheckSignTrn.PCheckSignTrnResult>
{
    /**
     * Input object for the signature check; only this subclass has a setter, so the transaction id
     * is set in the pre-callback before the handler runs.
     */
    public static class PCheckSignTrn extends PCheckSignTrnBase
    {
        public void setTrnId(ITrnId TrnId)
        {
            this.TrnId = TrnId;
        }
    }

    /**
     * Result handed to the post-callback: the form return code plus a copy of the input's base
     * fields.
     */
    public static class PCheckSignTrnResult extends PCheckSignTrnBase
    {
        private final AbstractBaseController.FormReturnEnum FormReturn;

        /**
         * The return code is stored first, then the base fields are copied. A null input leaves
         * TrnId null.
         */
        public PCheckSignTrnResult(AbstractBaseController.FormReturnEnum ok, PCheckSignTrn in)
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
     * Holds the fields shared by input and result. initFrom copies only this class's declared
     * fields, so a field added here is copied automatically.
     */
    static class PCheckSignTrnBase
    {
        protected ITrnId TrnId;

        @Column(name = "TrnId")
        public ITrnId getTrnId()
        {
            return TrnId;
        }

        /**
         * Shallow copy: the result gets the same ITrnId reference as the input, not a clone. Any
         * reflection failure is rethrown unchecked.
         */
        protected final void initFrom(PCheckSignTrnBase obj)
        {
            if (obj == null)
                return;
            // Поля объявлены как protected, поэтому берутся все объявленные поля базового класса
            Field[] fields = PCheckSignTrnBase.class.getDeclaredFields();
            for (Field fld : fields)
            {
                try
                {
                    // The fields are protected members of this nested class, so the access works
                    // without setAccessible.
                    fld.set(this, fld.get(obj));
                }
                catch (IllegalArgumentException | IllegalAccessException | SecurityException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    public ActionCheckSignTrn()
    {
        super(new IconDescriptorBuilder(FontAwesome.fa_key, "dm2_key1").build(),
              ActionBundle.getString("ActionCheckSignTrn"),
              new PCheckSignTrn());
        // The handler is a lambda, so it reads actObj as it is at click time, after the
        // pre-callback has filled it in.
        super.setDefaultHandler(event -> this.defaultHandler(event));
    }

    /**
     * Pre-callback only. No post-callback is set, so launchResult does nothing.
     */
    public ActionCheckSignTrn(Consumer<PCheckSignTrn> preCallback)
    {
        this();
        setActionPreCallback(preCallback);
    }

    public ActionCheckSignTrn(Consumer<PCheckSignTrn> preCallback, Consumer<PCheckSignTrnResult> postCallback)
    {
        this();
        setActionPreCallback(preCallback);
        setActionPostCallback(postCallback);
    }

    // Вызов default-обработчика action-а (он можен быть переопределен через конструктор)
    private void defaultHandler(Event event)
    {
        //<editor-fold defaultstate="collapsed" desc="private void defaultHandler(Event event) - default-обработчик action-а (он можен быть переопределен через конструктор)">
        ITrnId id = Objects.requireNonNull(actObj.getTrnId()); // Если здесь вывалиться NPE, то надо определить Action, который можно отключать и используя интерфейс State для action-а расшарить его по нужным местам

        // The id's two parts go to the check dialog. The control's return value is ignored and
        // only the form result is passed on.
        View_SgVSignck_Controller.checkSignTrnRec(tc, vc, id.getNum(), id.getANum(), (ok, ctrl) -> launchResult(ok));
        //</editor-fold>
    }

    // Запуск пользовательского callback-а
    private void launchResult(AbstractBaseController.FormReturnEnum ok)
    {
        //<editor-fold defaultstate="collapsed" desc="private void launchResult(ok) - вызов пользовательского callback-а">
        if (clbPost != null)
            clbPost.accept(new PCheckSignTrnResult(ok, actObj));
        //</editor-fold>
    }
}
