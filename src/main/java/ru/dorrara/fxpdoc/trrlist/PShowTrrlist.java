/*
 * Adds a setter for each field inherited from PShowTrrlistBase, plus a Where setter that takes an
 * ISQLExpression.
 */
package ru.dorrara.fxpdoc.trrlist;

import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;

public class PShowTrrlist extends PShowTrrlistBase {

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

	/**
	 * Stores the expression's completed SQL text at call time, so later changes to the expression
	 * are not seen; a null argument throws.
	 */
	public void setWhere(ISQLExpression where) {
		Where = where.getCompletedSQL();
	}

}
