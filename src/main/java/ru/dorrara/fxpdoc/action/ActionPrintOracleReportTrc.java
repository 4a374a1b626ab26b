/*
 * Prints one transaction through pdocc.rdf. Destination parameters are added only when the type is
 * not PREVIEW. ALONE passes the transaction numbers and copy count directly, while the other types
 * pass a WHERE fragment.
 */
package ru.dorrara.fxpdoc.action;

import java.util.function.Consumer;

import javafx.event.Event;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.fx.form.ActionFactory;

/**
 * Печать транзакции
 * <p>
 *  Печать транзакции
 */
public class ActionPrintOracleReportTrc extends ActionBiComp<ActionPrintOracleReportTrcParam, Throwable> {

	private final OracleReport rdf = new OracleReport("pdocc.rdf");

	public ActionPrintOracleReportTrc() {
		super(ActionFactory.ActionTypeEnum.PRINT, new ActionPrintOracleReportTrcParam());
		super.setDefaultHandler((event) -> defaultHandler(event));
	}

	public ActionPrintOracleReportTrc(Consumer<ActionPrintOracleReportTrcParam> preCallback) {
		this();
		setActionPreCallback(preCallback);
	}

	private void defaultHandler(Event event) {

		rdf.destroyParameterList();
		// With PREVIEW, which is also the getter's fallback, no DESTYPE or DESNAME is added.
		// Otherwise DESNAME is always empty, and the configured name is not used.
		if (OracleReport.DesTypeEnum.PREVIEW !=  actObj.getDesType()) {
			// Установим новые параметры:
			rdf.addParameter(OracleReport.Parameters.DESTYPE, actObj.getDesType());
			rdf.addParameter(OracleReport.Parameters.DESNAME, "");
		}
		if (actObj.getTypePrint() == ActionPrintOracleReportTrcParam.ReportEnum.ALONE) {
			rdf.addParameter("P_TRCNUM", actObj.getTrc_Num());
			rdf.addParameter("P_TRCANUM", actObj.getTrc_ANum());
			rdf.addParameter("P_COUNT", actObj.getCopyCount());
		} else {
			// For example, Trc_ANum 7 gives " AND TRC.ITRCNUM = :P_TRCANUM AND TRC.ITRCANUM = 7".
			// Trc_Num is bound as P_TRCANUM on the next line, so that bind matches ITRCNUM.
			rdf.addParameter("P_WHERE", String.format(" AND TRC.ITRCNUM = :P_TRCANUM AND TRC.ITRCANUM = %s",  actObj.getTrc_ANum()));
			rdf.addParameter("P_TRCANUM",  actObj.getTrc_Num());
		}
		// TypePrint must be set here, because getModule is called on it; for example, ADVICE
		// selects izv_1.
		rdf.setModule(actObj.getTypePrint().getModule()); //отчет берется из параметра
		rdf.run(tc, clbPost);
	}
}
