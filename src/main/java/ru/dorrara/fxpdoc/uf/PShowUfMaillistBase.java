/*
 * Holds the mail list form parameters, exposed through @Column-annotated getters. Getters fill in
 * defaults for unset values: restrict and delete default to true, the form mode to VM_NONE, and
 * execute-query to whether a WHERE clause is set. initFrom copies this state from another
 * instance.
 */
package ru.dorrara.fxpdoc.uf;

import java.lang.reflect.Field;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

class PShowUfMaillistBase  {

	protected String Where;
	protected String WhereTitle;
	protected Boolean RestrictWhere;
	protected Boolean DeleteAllowed;
	protected Long MarkerId;
	protected AbstractBaseController.FormModeEnum FormMode;
	protected Boolean ExecuteQuery;
	protected String OrderBy;

	@Column(name = "Where")
	public String getWhere() {
		return Where;
	}

	@Column(name = "WhereTitle")
	public String getWhereTitle() {
		return WhereTitle;
	}

	@Column(name = "RestrictWhere")
	public Boolean isRestrictWhere() {
		return (Boolean) U.nvl(RestrictWhere, true);
	}

	@Column(name = "DeleteAllowed")
	public Boolean isDeleteAllowed() {
		return (Boolean) U.nvl(DeleteAllowed, true);
	}

	@Column(name = "MarkerId")
	public Long getMarkerId() {
		return MarkerId;
	}

	@Column(name = "FormMode")
	public AbstractBaseController.FormModeEnum getFormMode() {
		return (AbstractBaseController.FormModeEnum) U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
	}

	@Column(name = "ExecuteQuery")
	public Boolean isExecuteQuery() {
		// Unset ExecuteQuery follows Where. Example: Where null gives false, while Where "id=1"
		// gives true.
		return (Boolean) U.nvl(ExecuteQuery, (Where != null));
	}

	@Column(name = "OrderBy")
	public String getOrderBy() {
		return OrderBy;
	}
	
	/**
	 * Copies each field declared in this class by reflection, so fields added by subclasses are
	 * not copied. Reflection failures are rethrown unchecked.
	 */
	protected final void initFrom(PShowUfMaillistBase obj) {
		try {
			for (Field fld : PShowUfMaillistBase.class.getDeclaredFields()) {
				fld.set(this, fld.get(obj));
			}
		} catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) {
			throw new RuntimeException(ex);
		}
	}
}
