/*
 * Parameters for printing a list of transactions: a marker, a condition string, a sort order and
 * the report type. When no condition is set, the marker fragment is returned, joined with AND on
 * the side that suits the chosen report.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

/** Параметры печати списка транзакций */
public class ActionPrintOracleReportTrcAllParam extends ActionPrintOracleReportAbstractParam {

	private Long MarkerId;				//маркер
	private String Where;		        //условие отбора
	private String OrderBy;				//сортировка
	private ActionPrintOracleReportTrcParam.ReportEnum TypePrint;


	public ActionPrintOracleReportTrcAllParam() {
		super();
	}

	/**
	 * Параметр -- маркер
	 */
	@Column(name = "MarkerId")
	public Long getMarkerId() {
		return MarkerId;
	}

	public void setMarkerId(Long mrk_id) {
		MarkerId = mrk_id;
	}

	/**
	 * Условие печати по маркеру
	 */
	@Column(name = "Where")
	public String getWhere() {
		// An explicit Where always wins. With a marker and no Where, ALONE gets the fragment
		// followed by " AND ", and any other type gets " AND " followed by the fragment. The
		// marker id itself is not embedded; it is bound through :P_TRCANUM. With neither set, null
		// is returned.
		if (Where == null && getMarkerId() != null) {
			if (getTypePrint() == ActionPrintOracleReportTrcParam.ReportEnum.ALONE)
				return WHERE_ID2_MARKED + " AND ";
			return " AND " + WHERE_ID2_MARKED;
		}
		return Where;
	}

	public void setWhere(String where) {
		Where = where;
	}

	/** сортировка печатаемых отчетов */
	@Column(name = "OrderBy")
	public String getOrderBy() {
		return OrderBy;
	}

	public void setOrderBy(String orderBy) {
		OrderBy = orderBy;
	}


	@Column(name = "TypePrint")
	public ActionPrintOracleReportTrcParam.ReportEnum getTypePrint() {
		return TypePrint;
	}

	public void setTypePrint(ActionPrintOracleReportTrcParam.ReportEnum typePrint) {
		TypePrint = typePrint;
	}


	/**
	 * Matches pairs of transaction numbers against marker rows; the named bind is filled by the
	 * report parameter P_TRCANUM.
	 */
	public static final String WHERE_ID2_MARKED =
			"(TRC.ITRCNUM, TRC.ITRCANUM) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker = :P_TRCANUM)";


}
