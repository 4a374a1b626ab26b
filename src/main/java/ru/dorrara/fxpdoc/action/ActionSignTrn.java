/*
 * Signs the records tied to a marker. The default handler passes the parameter object's marker id
 * and select text to View_SgSignCreate_Controller.signTrnMarkedRecords. When that dialog finishes,
 * the post callback gets a PSignTrnResult with the return code and a copy of the input fields. The
 * static getSelectText fetches the select text for a marker through a server-side call, so callers
 * can fill PSignTrn in a pre-callback. PSignTrn and PSignTrnResult share their fields through
 * PSignTrnBase, and the result copies them by reflection.
 */
package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxjarc.forms.sign_create_dlg.View_SgSignCreate_Controller;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;
import ru.dorrara.tc.TaskContext;

/**
 * Действие по подписанию выделенных строк в списке <br>
 *
 */
public class ActionSignTrn extends ActionBiComp<ActionSignTrn.PSignTrn, ActionSignTrn.PSignTrnResult> {

    /**
     * Конструктор экшн
     */
    public ActionSignTrn() {
        // The parameter object is a fresh PSignTrn with both fields null; a pre-callback has to
        // set them before the handler runs.
        super(new IconDescriptorBuilder(FontAwesome.fa_key, "dm2_key1").build(),
                ActionBundle.getString("ActionSignTrn"), new PSignTrn(), false);

        super.setDefaultHandler(evt -> defaultHandler(evt));
    }

    public ActionSignTrn(Consumer<PSignTrn> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    public ActionSignTrn(Consumer<PSignTrn> preCallback, Consumer<PSignTrnResult> postCallback) {
        this();
        setActionPreCallback(preCallback);
        setActionPostCallback(postCallback);
    }

    private void defaultHandler(Event evt) {
        // getMarkerId().toString() fails on a null marker id, so the marker must be set
        // beforehand; the controller passed back by the dialog is discarded.
        View_SgSignCreate_Controller.signTrnMarkedRecords(tc, vc, actObj.getMarkerId().toString(), actObj.getSelectText(),
                (ok, ctrl) -> launchResult(ok));
    }

    /**
     * Runs for every return code; the result pairs that code with the action's current parameter
     * values.
     */
    private void launchResult(AbstractBaseController.FormReturnEnum ok) {
        if (clbPost != null) {
            clbPost.accept(new PSignTrnResult(ok, actObj));
        }
    }

    /**
     * Binds the marker id as "p1", runs the "SELECT_TEXT" call at the PL/SQL address derived from
     * this class, and returns the value the call leaves under "sql".
     */
    public static String getSelectText(TaskContext tc, Long markerId) {

        ParamMap pm = new ParamMap();
        pm.put("p1", markerId);
        try {	
        	pm.exec(tc, ParamMap.getPlsqlUrl(ActionSignTrn.class), "SELECT_TEXT");
    	} catch (SQLExpressionException ex) {
    		// A failed call is rethrown as the action framework's unchecked stop exception.
    		throw new StopExecuteActionBiCompException(ex);
    	}
        return (String)pm.getString("sql");
    }
 
    /**
     * Подкласс-параметр для ActionSignTrn
     */
    public static class PSignTrn extends PSignTrnBase {

    	/**
    	 * Setters exist only on the parameter class, so a PSignTrnResult cannot be changed through
    	 * public methods after it is built.
    	 */
    	public void setSelectText(String SelectText) {
    		this.SelectText = SelectText;
        }
   	
    	public void setMarkerId(Long MarkerId) {
    		this.MarkerId = MarkerId;
        }

    }
    
    /**
     * Подкласс-результат для PSignTrn
     */
    public static class PSignTrnResult extends PSignTrnBase {

        /**
         * Возврат из формы
         */
        private final AbstractBaseController.FormReturnEnum FormReturn;

        /**
         * Конструктор результата
         *
         * @param ok     результат нажатия на кнопку ОК/Отмена на форме
         * @param in исходный параметр действия
         */
        public PSignTrnResult (AbstractBaseController.FormReturnEnum ok, PSignTrn in) {

            // initFrom touches only fields declared in PSignTrnBase, so FormReturn keeps the value
            // assigned here.
            FormReturn = ok;
            initFrom(in);
        }

        /**
         * Результат нажатия на кнопку ОК/Отмена
         *
         * @return результат нажатия на кнопку ОК/Отмена на форме, см. {@link AbstractBaseController.FormReturnEnum}
         */
        public AbstractBaseController.FormReturnEnum getFormReturn() {
            return FormReturn;
        }
    }


    static class PSignTrnBase {

        protected String SelectText;
        
        protected Long MarkerId;

        @Column (name="SelectText")
        public String getSelectText() {
            return SelectText;
        }

        @Column (name="MarkerId")
        public Long getMarkerId() {
            return MarkerId;
        }

        /**
         * Скопировать значения всех полей из другого объекта
         *
         * @param obj объект-источник значений
         */
        protected final void initFrom(PSignTrnBase obj) {

        	// Only SelectText and MarkerId are declared here; the copy is shallow, so both objects
        	// share the same String and Long references.
        	Field flds [] = PSignTrnBase.class.getDeclaredFields();
            for (Field fld : flds) {
                try {
                    // Access succeeds without setAccessible because the reflective call is made
                    // from inside the class that declares the fields.
                    fld.set(this, fld.get(obj));
                } catch (IllegalArgumentException | IllegalAccessException |
                        SecurityException ex) {
                    // Reflection failures are wrapped unchecked, so callers of the constructor
                    // need no try block.
                    throw new RuntimeException(ex);
                }
            }
        }

    }

}
