/*
 * Parameter bean for the print-all action, where the getters supply defaults. Where is built from
 * MarkerId when not set, OrderBy falls back to document-number order, and ShowMessage and ShowWeb
 * default to true.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

import ru.dorrara.dataset.SQLExpression;

public class ActionPrintOracleReportTrnAllParam extends ActionPrintOracleReportAbstractParam {
    private Long MarkerId;
    private SQLExpression Where;
    private String OrderBy;
    private String IdSmr;
    private Boolean ShowMessage;
    private Boolean ShowWeb;

    /**
     * One placeholder takes the marker id; WHERE_CURRENT below takes the number pair in two
     * placeholders.
     */
    public final static String WHERE_ID2_MARKED = "/**/ (TRN_MF.iTrnNum, TRN_MF.iTrnANum) IN (SELECT IDRow, IDARow FROM MRK_ID2 WHERE IDMarker=?) ";
    public final static String WHERE_CURRENT = "/**/ TRN_MF.iTrnNum=? AND TRN_MF.iTrnANum=? ";


    public final static String DEFAULT_ORDERBY = "iTrnNum, iTrnANum";

    @Column(name = "MarkerId")
    public Long getMarkerId() {
        return MarkerId;
    }

    public void setMarkerId(Long MarkerId) {
        this.MarkerId = MarkerId;
    }

    @Column(name = "Where")
    public SQLExpression getWhere() {
        // An explicit Where always wins. When it is null but a marker is set, a new expression is
        // built on each call with the marker as parameter 0. When both are null, the result is
        // null.
        if (Where == null && getMarkerId() != null) {
            SQLExpression expr = new SQLExpression(WHERE_ID2_MARKED);
            expr.setParameter(0, getMarkerId());
            return expr;
        }
        return Where;
    }

    public void setWhere(SQLExpression where) {
        this.Where = where;
    }

    @Column(name = "OrderBy")
    public String getOrderBy() {
        // A null OrderBy yields "iTrnNum, iTrnANum".
        return OrderBy == null ? DEFAULT_ORDERBY : OrderBy;
    }

    public void setOrderBy(String orderBy) {
        OrderBy = orderBy;
    }

    @Column(name = "IdSmr")
    public String getIdSmr() {
        return IdSmr;
    }

    public void setIdSmr(String IdSmr) {
        this.IdSmr = IdSmr;
    }

    @Column(name = "ShowMessage", nullable = false)
    public Boolean isShowMessage() {
        // Null counts as true, so the progress form is shown unless ShowMessage is explicitly
        // false.
        return ShowMessage == null ? true : ShowMessage;

    }

    public void setShowMessage(Boolean ShowMessage) {
        this.ShowMessage = ShowMessage;
    }

    @Column(name = "ShowWeb", nullable = false)
    public Boolean isShowWeb() {
        return ShowWeb == null ? true : ShowWeb;
    }

    public void setShowWeb(Boolean ShowWeb) {
        this.ShowWeb = ShowWeb;
    }
}
