/*
 * Settable parameters for showing the document list, adding setters to the fields defined in
 * PShowTrmlistBase. One setWhere overload takes an ISQLExpression and stores its completed SQL
 * text.
 */
package ru.dorrara.fxpdoc.trmlist;

import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;

public class PShowTrmlist extends PShowTrmlistBase {

    public void setWhere(String Where) {
        this.Where = Where;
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
        // Only the resulting string is stored, so later changes to the expression do not reach
        // this object.
        this.Where = where.getCompletedSQL();
    }

}
