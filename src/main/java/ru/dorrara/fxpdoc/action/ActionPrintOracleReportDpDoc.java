/*
 * Prints one document with the report chosen for its type. The handler calls the PL/SQL expression
 * Get_Report_Name with the document id. It takes the module name from the output map, then runs
 * pdoc.rdf with the id and the copy count as report parameters.
 */
package ru.dorrara.fxpdoc.action;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fxpdoc.kostrep.KostRepUtil;

/**
 * Печать документа с ДПУ
 * <p>
 *	Определяем по типу документа имя отчета отчёта, запускаем этот отчёт, предварительно выставив некоторые новые параметры
 */
public class ActionPrintOracleReportDpDoc extends ActionBiComp<ActionPrintOracleReportDpDocParam, Throwable> {

	/**
	 * One report object is kept per action and reused on every run, so its parameter list must be
	 * cleared before each run.
	 */
	private final OracleReport rdf = new OracleReport("pdoc.rdf");

	public ActionPrintOracleReportDpDoc() {
		super(ActionFactory.ActionTypeEnum.PRINT, new ActionPrintOracleReportDpDocParam());
		super.setDefaultHandler((event) -> defaultHandler(event));
	}

	public ActionPrintOracleReportDpDoc(Consumer<ActionPrintOracleReportDpDocParam> preCallback) {
		this();
		setActionPreCallback(preCallback);
	}


	/**
	 * Обработчик по умолчанию для печати одного документа по ДПУ
	 * <p>
	 *	Определяем имя отчета
	 */
	private void defaultHandler(Event event) {

		Map<String, Object> pm = new HashMap<>();
		pm.put("id", actObj.getId());
		try {
			// The same map carries the input id and the outputs: after the call, cReport and iType
			// are read back from it. A checked SQLExpressionException is rethrown unchecked, which
			// stops the handler before the report is touched.
			SQLExpressionFactory.INSTANCE().execute(PLSQL_XML, "Get_Report_Name", tc.getConnection(), pm);
		} catch (SQLExpressionException ex) {
			throw new RuntimeException(ex);
		}
		// With no report name returned, the message names the document type found in iType, and
		// nothing is printed.
		if (pm.get("cReport") == null)
			throw new RuntimeException(KostRepUtil.BundleStringEnum.REPORT_IS_NOT_DEFINED.getString(pm.get("iType")));

		// Clearing comes before adding, so parameters from a previous run never leak into this
		// one.
		rdf.destroyParameterList();
		rdf.addParameter("P1", actObj.getId());
		rdf.addParameter("P_Count", actObj.getCopyCount());
		rdf.setModule((String) pm.get("cReport"));
		rdf.run(tc, clbPost);
	}

	/**
	 * The expression definitions, including Get_Report_Name, are located from this class through
	 * the factory's default lookup.
	 */
	private static final URL PLSQL_XML = SQLExpressionFactory.getDefaultSQLExpressionUrl(ActionPrintOracleReportDpDoc.class);
}
