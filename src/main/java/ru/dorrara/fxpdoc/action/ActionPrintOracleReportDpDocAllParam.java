/*
 * Parameters for printing marked documents: a marker id, an optional explicit condition and a sort
 * order, plus the inherited destination. When no condition is set, one is built from the marker.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

import ru.dorrara.dataset.SQLExpression;

/** Параметры печати маркированных документов */
public class ActionPrintOracleReportDpDocAllParam extends ActionPrintOracleReportAbstractParam {
	private Long MarkerId;				//маркер
	private SQLExpression Where;		//условие отбора
	private String OrderBy;				//сортировка

	public ActionPrintOracleReportDpDocAllParam() {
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
	public SQLExpression getWhere() {
		// An explicit Where always wins. Without one, a new SQLExpression is built on every call,
		// binding the marker id to placeholder 0. When both are null, null is returned.
		if (Where == null && getMarkerId() != null) {
			SQLExpression expr = new SQLExpression(WHERE_ID_MARKED);
			expr.setParameter(0, getMarkerId());
			return expr;
		}
		return Where;
	}

	public void setWhere(SQLExpression where) {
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

	/**
	 * The single ? is the placeholder that getWhere fills with the marker id.
	 */
	public static final String WHERE_ID_MARKED = "/**/ (DP_DOC_MF.ID) IN (SELECT IDRow FROM MRK_ID WHERE IDMarker=?) ";
}
