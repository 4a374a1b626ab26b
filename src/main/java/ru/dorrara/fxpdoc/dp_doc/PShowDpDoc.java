/*
 * Adds public setters for the form parameters held in PShowDpDocBase. Each setter stores its
 * argument unchanged, except the ISQLExpression overload of setWhere, which stores the
 * expression's completed SQL text.
 */
package ru.dorrara.fxpdoc.dp_doc;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;

/**
 * Параметры формы PShowDpDocForm отображающей платежный документы DP_DOC
 * Экзмепляра класса BaseCombinedView
 */
public class PShowDpDoc extends PShowDpDocBase {

    public void setWhere(String Where) {
        this.Where = Where;
    }

    public void setTypeDoc(Long TypeDoc) {
        this.TypeDoc = TypeDoc;
    }

    public void setWhereTitle(String WhereTitle) {
        this.WhereTitle = WhereTitle;
    }

    public void setRestrictWhere(Boolean RestrictWhere) {
        this.RestrictWhere = RestrictWhere;
    }

    public void setAllowChangeIdSmr(Boolean AllowChangeIdSmr) {
        this.AllowChangeIdSmr = AllowChangeIdSmr;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public void setAccountId(AccountId AccountId) {
        this.AccountId = AccountId;
    }

    public void setMarkerId(Long MarkerId) {
        this.MarkerId = MarkerId;
    }

    public void setFormMode(AbstractBaseController.FormModeEnum FormMode) {
        this.FormMode = FormMode;
    }

    public void setExecuteQuery(Boolean ExecuteQuery) {
        this.ExecuteQuery = ExecuteQuery;
    }

    public void setWhere(ISQLExpression where) {
        // Writes the same Where field as the String overload, so whichever setWhere runs last
        // decides the value; a null expression throws NullPointerException here.
        this.Where = where.getCompletedSQL();
    }
}
