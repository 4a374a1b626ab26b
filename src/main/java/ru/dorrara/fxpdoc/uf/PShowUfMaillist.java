/*
 * Settable parameters for opening the mail list form, with a helper that builds a WHERE expression
 * from a unique number. The getters and their defaults are inherited.
 */
package ru.dorrara.fxpdoc.uf;

import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.dataset.SQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;

public class PShowUfMaillist extends PShowUfMaillistBase {

	public void setWhere(String Where) {
		this.Where = Where;
	}

	/**
	 * Stores the expression's completed SQL text, so later changes to the expression are not
	 * reflected here.
	 */
	public void setWhere(ISQLExpression WhereExpr) {
		this.Where = WhereExpr.getCompletedSQL();
	}

	public void setWhereTitle(String WhereTitle) {
		this.WhereTitle = WhereTitle;
	}

	public void setRestrictWhere(Boolean RestrictWhere) {
		this.RestrictWhere = RestrictWhere;
	}

	public void setDeleteAllowed(Boolean DeleteAllowed) {
		this.DeleteAllowed = DeleteAllowed;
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

	public void setOrderBy(String OrderBy) {
		this.OrderBy = OrderBy;
	}

	/**
	 * Drops everything from the first "/" on. Example: "123" has no slash and gives
	 * "cOriginalUniqNum=?" with one parameter. "123/4" gives base "123" plus a condition that
	 * either a register row for "123/4" points to this mail, or the mail has no register rows at
	 * all. un must not be null.
	 */
	public static ISQLExpression createWhereFromOriginalUniqNum(String un) {
		String where = "cOriginalUniqNum=?";
		String unc = un.replaceFirst("\\/.*", "");
		if (un.equals(unc)) {
			return new SQLExpression(where, unc);
		}
		where += " and ( exists (select null from uf_mail_reestrinfo where CUNIQUENUM=? and id_mail=id)";
		where += " or not exists (select null from uf_mail_reestrinfo where id_mail=id) )";
		return new SQLExpression(where, unc, un);
	}

}
