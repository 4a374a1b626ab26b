/*
 * Shows one of two list views, chosen by the ExtremistBase value of the parameter object and
 * filtered by its FilterString, then reports the close to an optional post-callback.
 * defaultHandler packs the mode and the filter into a property map and opens the chosen view
 * controller modally. launchResult wraps the return code and the current action object into a
 * PShowExtremistListResult. Parameters and result share PShowExtremistListBase, whose two fields
 * the result copies by reflection.
 */
package ru.dorrara.fxpdoc.action;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Column;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxec.cus_extr.ExtrViewController;
import ru.dorrara.fxec.pep_cat.PepViewController;
import ru.dorrara.fxpdoc.util.ExtremistBaseEnum;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * Просмотр списка экстремистов
 *
 */
public class ActionShowExtremistList extends ActionBiComp<ActionShowExtremistList.PShowExtremistList, ActionShowExtremistList.PShowExtremistListResult> {


    /**
     * Конструктор действия
     */
    public ActionShowExtremistList() {
    	
        super( new IconDescriptorBuilder(FontAwesome.fa_bomb, "").build(), ActionBundle.getString("ActionShowExtremistList"), new PShowExtremistList());
        
        // Installed after super() so the lambda can call the private handler of this instance.
        super.setDefaultHandler(event -> defaultHandler(event));
    }
    
    public ActionShowExtremistList(Consumer<PShowExtremistList> preCallback) {
        this();
        setActionPreCallback(preCallback);
    }    

    /**
     * this() runs first so the handler and the parameter object exist before either callback is
     * set.
     */
    public ActionShowExtremistList(Consumer<PShowExtremistList> preCallback, Consumer<PShowExtremistListResult> postCallback) {
        this();
        setActionPreCallback(preCallback);
        setActionPostCallback(postCallback);
    }        
    
	/**
     * Запускаем форму
     */
    private void defaultHandler(Event event) {
    	// A fresh map is built on every launch. The form always gets PARAMETER_MODE "VIEW", and
    	// PARAMETER_FILTER carries FilterString, which may be null because HashMap accepts null
    	// values.
    	Map<String, Object> param = new HashMap<String, Object>();
        param.put("PARAMETER_MODE", "VIEW");
        param.put("PARAMETER_FILTER", actObj.FilterString);
        
    	// Enum constants are compared with ==, so a null ExtremistBase matches no branch without
    	// throwing. EXTREMIST and UN open ExtrViewController, while OFAC_EU and PEP open
    	// PepViewController. For null or any value other than these four, no form opens and
    	// launchResult never runs, so the post-callback receives nothing.
    	if (actObj.ExtremistBase == ExtremistBaseEnum.EXTREMIST || actObj.ExtremistBase == ExtremistBaseEnum.UN ){
    	    new FXFormLauncher(tc, vc, ExtrViewController.class)
    	    .initProperties(param)
    	    .callback(this::launchResult)
    	    .doModal();    	    			
    	}else if (actObj.ExtremistBase == ExtremistBaseEnum.OFAC_EU || actObj.ExtremistBase == ExtremistBaseEnum.PEP ){
            new FXFormLauncher(tc, vc, PepViewController.class ) 
            .initProperties(param)
            .callback(this::launchResult)
            .doModal();			
		}
    }


    /**
     * The controller's data is ignored; the result takes its fields from the object returned by
     * getActionObject, cast to PShowExtremistList.
     */
    private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Object> ctrl){	
    	
        if (clbPost != null){
        	clbPost.accept(new PShowExtremistListResult(ok, (PShowExtremistList)getActionObject()));
        }
    }
    
    //-- Inner classes --//    
    
    /** Класс параметров вызова */
    public static class PShowExtremistList extends PShowExtremistListBase {

        public PShowExtremistList(){
            super();
        }

        /** Сеттеры для формы редактирования */
        public void setFilterString(String FilterString) {
            this.FilterString = FilterString;
        }

        public void setExtremistBase(ExtremistBaseEnum ExtremistBase) {
            this.ExtremistBase = ExtremistBase;
        }        
    }


    /** Класс результата */
    public static class PShowExtremistListResult extends PShowExtremistListBase {

        /**
         * Final and declared outside the base class, so initFrom does not copy it.
         */
        private final AbstractBaseController.FormReturnEnum FormReturn;

        public PShowExtremistListResult(AbstractBaseController.FormReturnEnum ok, PShowExtremistList in) {
            FormReturn = ok;
            initFrom(in);
        }

        public AbstractBaseController.FormReturnEnum getFormReturn() {
            return FormReturn;
        }
    }


    /** Базовый класс параметров и результата */
    static class PShowExtremistListBase {

        protected String FilterString;
        protected ExtremistBaseEnum ExtremistBase;            
        
        public PShowExtremistListBase(){
            super();
        }

        @Column(name = "FilterString")
        public String getFilterString() {
            return FilterString;
        }
        
        @Column(name = "ExtremistBase")
        public ExtremistBaseEnum getExtremistBase() {
            return ExtremistBase;
        }
        

        /**
         * Copies both base fields, FilterString and ExtremistBase, from obj into this by
         * reference, so the result reflects the parameters as they stand when the form closes.
         * Only fields declared on PShowExtremistListBase are visited. A null obj throws
         * NullPointerException from Field.get, which is not caught here, while reflective access
         * errors come back wrapped in RuntimeException.
         */
        protected final void initFrom(PShowExtremistListBase obj) {

            for (Field fld : PShowExtremistListBase.class.getDeclaredFields()) {

                try {
                    fld.set(this, fld.get(obj));
                }catch (IllegalArgumentException|IllegalAccessException|SecurityException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }
	
}   // class ActionShowExtremistList
