/*
 * Holds the parameters of the document list form, with getters that supply defaults when a field
 * is null. initFrom copies every field declared in this class from another instance by reflection.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.lang.reflect.Field;

import javax.persistence.Column;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

class PShowTrrlistBase {

	protected String Where;
	protected String WhereTitle;
	protected Boolean RestrictWhere;
	protected Boolean AllowChangeIdSmr;
	protected Long Id;
	protected Long MarkerId;
	protected AbstractBaseController.FormModeEnum FormMode;
	protected Boolean ExecuteQuery;
	
	@Column(name="Where")
	public String getWhere() {
		return Where;
	}

	@Column(name="WhereTitle")
	public String getWhereTitle() {
		return WhereTitle;
	}

	@Column(name="RestrictWhere")
	public Boolean isRestrictWhere() {
		return U.nvl(RestrictWhere, true);
	}

	@Column(name="AllowChangeIdSmr")
	public Boolean isAllowChangeIdSmr() {
		return U.nvl(AllowChangeIdSmr, false);
	}

	@Column(name="Id")
	public Long getId() {
		return Id;
	}

	@Column(name="MarkerId")
	public Long getMarkerId() {
		return MarkerId;
	}

	@Column(name="FormMode")
	public AbstractBaseController.FormModeEnum getFormMode() {
		return U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
	}

	@Column(name="ExecuteQuery")
	public Boolean isExecuteQuery() {
		// When ExecuteQuery is unset, the query runs only if Id or Where is present. For example,
		// Id=5 with no Where gives true, and neither set gives false.
		return U.nvl(ExecuteQuery, Id != null || Where != null);
	}

	protected final void initFrom (PShowTrrlistBase obj) {
		// Only fields declared in this class are copied, so subclass fields keep their values;
		// object references are shared, not cloned, and reflection failures are rethrown
		// unchecked.
		for (Field fld : PShowTrrlistBase.class.getDeclaredFields()) {
			try {
				fld.set(this, fld.get(obj));
			} catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) {
				throw new RuntimeException(ex);
			} 
		}
	}
	
}
