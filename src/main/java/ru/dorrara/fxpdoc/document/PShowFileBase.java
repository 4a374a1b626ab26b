/*
 * Holds the parameters of a document-list request: a filter and its title, a state, account and
 * document ids, a marker and a form mode. These are read through column-annotated getters, and
 * several of those getters substitute a default when the field is null. StateEnum maps each state
 * to an integer code and back. initFrom copies every field declared in this class from another
 * instance by reflection, which lets a result object take a snapshot of a finished request.
 */
package ru.dorrara.fxpdoc.document;

import java.lang.reflect.Field;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.utils.U;

public class PShowFileBase
{
	protected String Where;
	protected StateEnum State;
	protected String WhereTitle;
	protected Boolean RestrictWhere;
	protected Boolean AllowChangeIdSmr;
	protected AccountId AccountId;
	protected TrnId TrcId;
	protected Long MarkerId;
	protected AbstractBaseController.FormModeEnum FormMode;
	protected Boolean ExecuteQuery;
	
	@Column(name = "Where")
	public String getWhere()
	{
		return Where;
	}
	
	@Column(name = "State")
	public StateEnum getState()
	{
		return State;
	}

	@Column(name = "WhereTitle")
	public String getWhereTitle()
	{
		return WhereTitle;
	}
	
	@Column(name = "RestrictWhere")
	public Boolean isRestrictWhere()
	{
		// Null means restricted, so an unset field reads as true.
		return U.nvl(RestrictWhere, true);
	}
	
	@Column(name = "AllowChangeIdSmr")
	public Boolean isAllowChangeIdSmr()
	{
		return U.nvl(AllowChangeIdSmr, false);
	}
	
	@Column(name = "AccountId")
	public AccountId getAccountId()
	{
		return AccountId;
	}
	
	@Column(name = "TrcId")
	public TrnId getTrcId()
	{
		return TrcId;
	}
	
	@Column(name = "MarkerId")
	public Long getMarkerId()
	{
		return MarkerId;
	}
	
	@Column(name = "FormMode")
	public AbstractBaseController.FormModeEnum getFormMode()
	{
		// An unset form mode reads as VM_NONE, never null.
		return U.nvl(FormMode, AbstractBaseController.FormModeEnum.VM_NONE);
	}

	@Column(name = "ExecuteQuery")
	public Boolean isExecuteQuery()
	{
		// When ExecuteQuery is unset, the getter returns true if any of TrcId, AccountId or Where
		// is present. For example, Where = "x" with both ids null gives true, and all three null
		// gives false.
		return U.nvl(ExecuteQuery, TrcId != null || AccountId != null || Where != null);
	}

	public static enum StateEnum
	{
		ALL,
		CARD1,
		CARD2,
		ARCHIVE1,
		ARCHIVE2,
		VCTRL;
		
		/**
		 * ALL has no case of its own and reaches default, so it maps to 0.
		 */
		public int getCode()
		{
			switch (this)
			{
				case CARD1:
					return 1;
				case CARD2:
					return 2;
				case ARCHIVE1:
					return 3;
				case ARCHIVE2:
					return 4;
				case VCTRL:
					return 5;
				default:
					return 0;
			}
		}
		
		/**
		 * Does a linear scan of values(). A null code gives null, 3 gives ARCHIVE1, 0 gives ALL,
		 * and 7 throws IllegalArgumentException.
		 */
		public static StateEnum fromCode(Integer code)
		{
			if (code == null)
			{
				return null;
			}
			for (StateEnum v : values())
			{
				if (v.getCode() == code)
				{
					return v;
				}
			}
			throw new IllegalArgumentException(String.format("code=%s", code));
		}
	}
	
	
	/**
	 * getDeclaredFields returns only the fields declared in PShowFileBase, so subclass fields such
	 * as FormReturn are never copied. Values are copied by reference. A null obj makes fld.get
	 * throw NullPointerException, which the catch below does not handle.
	 */
	protected final void initFrom(PShowFileBase obj)
	{
		Field[] fields = PShowFileBase.class.getDeclaredFields();
		for(Field fld : fields)
		{
			try
			{
				fld.set(this, fld.get(obj));
			}//try
			catch (IllegalArgumentException | IllegalAccessException | SecurityException ex)
			{
				throw new RuntimeException(ex);
			}//catch
		}//for
	}//initFrom
}
