/*
 * Returns a document to a register by opening an edit form over a parameter object and passing the
 * form's outcome to an optional post-callback. The constructor builds the icon, the label and an
 * empty PReturnToRegister as the action object, then installs defaultHandler. That handler opens
 * EditReturnToRegisterController modally in VM_EDIT mode, and launchResult turns the close into a
 * PReturnToRegisterResult. Parameters and result share PReturnToRegisterBase: the parameter
 * subclass adds setters for the form, while the result gets only getters plus the return code,
 * filled by a reflective copy.
 */
package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxpdoc.control.EditReturnToRegisterController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Возврат документа в реестр
 * ActionBiComp - возвращаем параметры и состояние формы (OK,CANCEL)
 *
 */
public class ActionReturnToRegister extends ActionBiComp<ActionReturnToRegister.PReturnToRegister, ActionReturnToRegister.PReturnToRegisterResult> {

    /**
     * Конструктор действия
     */
    public ActionReturnToRegister() {
        super(new IconDescriptorBuilder(FontAwesome.fa_arrow_left, "left_2").build(), ActionBundle.getString("ActionReturnToRegister"), new PReturnToRegister());
        // Installed after super() so the lambda can reach this instance's private handler; without
        // it the action has no handler of its own.
        super.setDefaultHandler(event -> defaultHandler(event));
    }

    /**
     * this() must run first so the handler and the action object exist before the pre-callback is
     * attached.
     */
    public ActionReturnToRegister(Consumer<PReturnToRegister> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }

    public ActionReturnToRegister(Consumer<PReturnToRegister> preCallback, Consumer<PReturnToRegisterResult> postCallback) {
        this();
        setActionPreCallback(preCallback);
        setActionPostCallback(postCallback);
    }



    /**
     * Запускаем форму
     */
    private void defaultHandler(Event event) {
                
        // actObj is given to the form as its data object; launchResult is registered to receive
        // the return code and the controller when the modal form closes.
        new FXFormLauncher(tc, vc, EditReturnToRegisterController.class)
                .dialogMode(AbstractBaseController.FormModeEnum.VM_EDIT)
                .dataObject(actObj)
                .callback(this::launchResult)
                .doModal();
    }

	private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<PReturnToRegister> ctrl) {
		// Without a post-callback the outcome is dropped. With one, the result copies the
		// controller's data object at this moment, so later changes to that object do not reach
		// it.
		if (clbPost != null){
			clbPost.accept(new PReturnToRegisterResult(ok, ctrl.getDataObject()));
		}
	}
	

    /** Класс параметров вызова */
    public static class PReturnToRegister extends PReturnToRegisterBase {
        public PReturnToRegister(){
            super();
        }
        
		//-- Getters/Setters --//
        

        /** Сеттеры для формы редактирования */
        public void setBomBunch(String BomBunch) {
			this.BomBunch = BomBunch;
		}


		public void setMarkerId(Long MarkerId) {
			this.MarkerId = MarkerId;
		}


		public void setDnvProc(String DnvProc) {
			this.DnvProc = DnvProc;
		}


		public void setCorAcc(String CorAcc) {
			this.CorAcc = CorAcc;
		}


		public void setTrnOrderBy(String TrnOrderBy) {
			this.TrnOrderBy = TrnOrderBy;
		}
    	
    }

    /** Класс результата */
    public static class PReturnToRegisterResult extends PReturnToRegisterBase {

        /**
         * Final and declared outside the base class, so initFrom never touches it; only the
         * constructor argument sets it.
         */
        private final AbstractBaseController.FormReturnEnum FormReturn;

        public PReturnToRegisterResult(AbstractBaseController.FormReturnEnum ok, PReturnToRegister in) {
            FormReturn = ok;
            initFrom(in);
        }

        public AbstractBaseController.FormReturnEnum getFormReturn() {
            return FormReturn;
        }
    }


    /** Базовый класс параметров */
    static class PReturnToRegisterBase {

        protected String  BomBunch  ;
        protected Long    MarkerId  ;
        protected String  DnvProc   ;
        protected String  CorAcc    ;
        protected String  TrnOrderBy;

        public PReturnToRegisterBase(){
            super();
        }

		@Column(name = "BomBunch")
		public String getBomBunch() {
			return BomBunch;
		}


		@Column(name = "MarkerId")
		public Long getMarkerId() {
			return MarkerId;
		}


		@Column(name = "DnvProc")
		public String getDnvProc() {
			return DnvProc;
		}


		@Column(name = "CorAcc")
		public String getCorAcc() {
			return CorAcc;
		}


		@Column(name = "TrnOrderBy")
		public String getTrnOrderBy() {
			return TrnOrderBy;
		}
		

        /**
         * Copies every field declared on PReturnToRegisterBase from obj into this by reference, so
         * all five values match the source at call time. Subclass fields such as FormReturn are
         * not among the base class's declared fields and are skipped. A null obj makes Field.get
         * throw NullPointerException, which the catch does not cover. Reflective access failures
         * are rethrown wrapped in RuntimeException.
         */
        protected final void initFrom(PReturnToRegisterBase obj) {

            for (Field fld : PReturnToRegisterBase.class.getDeclaredFields()) {

                try {
                    fld.set(this, fld.get(obj));
                }catch (IllegalArgumentException|IllegalAccessException|SecurityException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }    	
    }
}
