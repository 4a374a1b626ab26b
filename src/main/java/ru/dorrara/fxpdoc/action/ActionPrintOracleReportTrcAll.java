/*
 * Prints a list of transactions chosen by a filter or a marker, with an optional sort order. It
 * commits the connection first, adds destination parameters unless the type is PREVIEW, and passes
 * the condition, marker id and sort as report parameters.
 */
package ru.dorrara.fxpdoc.action;

import java.sql.SQLException;
import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.fx.form.ActionFactory;

/**
 * Печать списка транзакций
 * <p>
 *  Печать списка всех транзакций по фильтру/сортировке
 */
public class ActionPrintOracleReportTrcAll extends ActionBiComp<ActionPrintOracleReportTrcAllParam, Throwable> {

	private final OracleReport rdf = new OracleReport("pdocc.rdf");

	public ActionPrintOracleReportTrcAll() {
		super(ActionFactory.ActionTypeEnum.PRINT, new ActionPrintOracleReportTrcAllParam());
		super.setDefaultHandler((event) -> defaultHandler(event));
	}

	public ActionPrintOracleReportTrcAll(Consumer<ActionPrintOracleReportTrcAllParam> preCallback) {
		this();
		setActionPreCallback(preCallback);
	}

	private void defaultHandler(Event event) {

		try {
			// Pending changes are committed before the report runs; an SQLException aborts the
			// handler unchecked.
			tc.getConnection().commit();
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}

		rdf.destroyParameterList();
		if (OracleReport.DesTypeEnum.PREVIEW !=  actObj.getDesType()) {
			// Установим новые параметры:
			rdf.addParameter(OracleReport.Parameters.DESTYPE, actObj.getDesType());
			// Unlike the single-transaction action, this passes the configured destination name.
			rdf.addParameter(OracleReport.Parameters.DESNAME, getActionObject().getDesName());
		}
		// P_WHERE is always added, even when getWhere returns null.
		rdf.addParameter("P_WHERE", actObj.getWhere());
		if (actObj.getMarkerId() != null)
			rdf.addParameter("P_TRCANUM", actObj.getMarkerId());
		if (actObj.getOrderBy() != null)
			rdf.addParameter("P_SORT", actObj.getOrderBy());
		rdf.setModule(actObj.getTypePrint().getModule()); //отчет берется из параметра
		rdf.run(tc, clbPost);
	}
}
