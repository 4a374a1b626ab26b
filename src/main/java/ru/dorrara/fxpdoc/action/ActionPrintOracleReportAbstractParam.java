/*
 * Holds the report destination settings shared by the print parameter classes below. Each getter
 * passes the stored field to U.nvl with a fallback: PREVIEW for the type and an empty string for
 * the name.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

import ru.dorrara.bicomp.fxreport.OracleReport;
import ru.dorrara.utils.U;

public abstract class ActionPrintOracleReportAbstractParam {

	private OracleReport.DesTypeEnum DesType;
	private String DesName;

	public ActionPrintOracleReportAbstractParam() {
	}


	@Column(name = "DesType", nullable = false)
	public OracleReport.DesTypeEnum getDesType() {
		// The fallback PREVIEW here is what the transaction actions compare against to decide
		// whether to send destination parameters at all.
		return U.nvl(DesType, OracleReport.DesTypeEnum.PREVIEW);
	}

	public void setDesType(OracleReport.DesTypeEnum desType) {
		DesType = desType;
	}


	@Column(name = "DesName", nullable = true)
	public String getDesName() {
		return U.nvl(DesName, "");
	}

	public void setDesName(String desName) {
		DesName = desName;
	}
}
