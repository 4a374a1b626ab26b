/*
 * Runs a modal summary form over a data set, passing it a map of table name, column names and
 * filter condition. The default handler hands the action's map to ViewOvSummaryController through
 * initProperties and shows it modally. When the form closes, the post callback is called with
 * null. forTrn registers a PreTrnCallback as the action's pre-callback, and that callback fills
 * the map from a given SQLDataSet. A failure to build the filter is turned into
 * StopExecuteActionBiCompException.
 */
package ru.dorrara.fxpdoc.action;

import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import javax.persistence.Table;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.action.StopExecuteActionBiCompException;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxcashutil.summary.ViewOvSummaryController;
import ru.dorrara.icons.IconDescriptorBuilder;
import ru.dorrara.icons.enums.MaterialDesign;

/**
 * Показать итоги по набору данных
 *
 */
public class ActionShowSummary extends ActionBiComp<Map<String, Object>, Void>{


    /**
     * Keys of the parameter map read by the summary form; WHERE_CLAUSE_D and WHERE_CLAUSE_C are
     * declared but never filled by this class.
     */
    static public final String TABLE_NAME = "TABLE_NAME";
    static public final String FIELD_CUR = "FIELD_CUR";
    static public final String FIELD_CUR_C = "FIELD_CUR_C";
    static public final String FIELD_DEBET = "FIELD_DEBET";
    static public final String FIELD_DEBET_R = "FIELD_DEBET_R";
    static public final String FIELD_CREDIT = "FIELD_CREDIT";
    static public final String FIELD_CREDIT_R = "FIELD_CREDIT_R";
    static public final String WHERE_CLAUSE = "WHERE_CLAUSE";
    static public final String WHERE_CLAUSE_D = "WHERE_CLAUSE_D";
    static public final String WHERE_CLAUSE_C = "WHERE_CLAUSE_C";

    /**
	 * Конструктор экшн
	 */
	public ActionShowSummary()	{
		// The action object starts as an empty ParamMap, so the form gets nothing unless a
		// pre-callback fills the keys.
		super(	new IconDescriptorBuilder(MaterialDesign.mdi_sigma, "sum").build(), 
				ActionBundle.getString("ActionShowSummary"),
				new ParamMap(), false);

        super.setDefaultHandler (evt -> defaultHandler(evt));
	}
    public ActionShowSummary(Consumer<Map<String, Object>> preCallback){
        this();
        setActionPreCallback(preCallback);
    }

    private void defaultHandler(Event evt) {
		// The whole map goes to the form as initial properties, and launchResult runs when the
		// modal form closes.
		new FXFormLauncher (tc, vc, ViewOvSummaryController.class)
		.initProperties(actObj)
		.callback(this::launchResult)
		.doModal()
		;
	}
    
	/**
	 * The return code and controller are ignored, so the post callback gets null whether the user
	 * pressed OK or cancelled.
	 */
	private void launchResult(AbstractBaseController.FormReturnEnum ok, JInvFXFormController<Object> ctrl) {
        if (clbPost != null) {
        	clbPost.accept (null);
        }
	}

    /**
     * Writes the TRN column names under the key constants; Map.put replaces any values already
     * under those keys.
     */
    static public void putTrnFields(Map<String, Object> map) {
        map.put (TABLE_NAME, "TRN");
        map.put(FIELD_CUR, "cTrnCur");
        map.put(FIELD_CUR_C, "cTrnCurC");
        map.put(FIELD_DEBET, "mTrnSum");
        map.put(FIELD_DEBET_R, "mTrnRSum");
        map.put(FIELD_CREDIT, "mTrnSumC");
        map.put(FIELD_CREDIT_R, "mTrnRSum");
    }

    static public ActionShowSummary forTrn(SQLDataSet<?> ds){
        return new ActionShowSummary(new PreTrnCallback(ds));
    }

    public static class PreTrnCallback implements Consumer<Map<String, Object>> {
        final SQLDataSet<?> ds;
        public PreTrnCallback(SQLDataSet<?> ds){
            this.ds = ds;
        }


        /**
         * Performs this operation on the given argument.
         *
         * @param map the input argument
         */
        @Override
        public void accept(Map<String, Object> map) {
            ActionShowSummary.putTrnFields(map);
            // Takes the table name from the @Table annotation on the data set's row class; a row
            // class without it makes getAnnotation return null and this line fails.
            String tn = ds.getRowClass().getAnnotation(Table.class).name();
            // For example, table "TRN" with alias "t" becomes "TRN t", so the filter predicate can
            // refer to the alias.
            if(ds.getQueryAlias() != null) tn += " " + ds.getQueryAlias();
            // Replaces the plain "TRN" written by putTrnFields with the annotated name and alias.
            map.put (TABLE_NAME, tn);
            try {
                map.put(WHERE_CLAUSE, ds.getCompletedWherePredicat());
            } catch (DataSetException ex) {
                // accept cannot throw checked exceptions, so the data set error is wrapped in the
                // action framework's stop exception.
                throw new StopExecuteActionBiCompException(ex);
            }
        }
    }
}
