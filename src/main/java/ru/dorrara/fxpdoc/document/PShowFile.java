/*
 * Writable form of PShowFileBase. Its setters assign the inherited protected fields directly, so a
 * caller can configure a show-file request before handing it to a form.
 */
package ru.dorrara.fxpdoc.document;

import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.ISQLExpression;
import ru.dorrara.fx.form.AbstractBaseController;

//Изменяемый вариант PShowFileBase 
public class PShowFile extends PShowFileBase
{
	public void setWhere(String Where)
	{
		this.Where = Where;
	}
	
	/**
	 * Stores the expression's completed SQL text at the moment of the call. Later changes to expr
	 * do not reach this object.
	 */
	public void setWhere(ISQLExpression expr)
	{
		this.Where = expr.getCompletedSQL();
	}
	
	public void setState(PShowFileBase.StateEnum State)
	{
		this.State = State;
	}
	
	public void setWhereTitle(String WhereTitle)
	{
		this.WhereTitle = WhereTitle;
	}
	
	/**
	 * Passing null here restores the base getter's default, which is true.
	 */
	public void setRestrictWhere(Boolean RestrictWhere)
	{
		this.RestrictWhere = RestrictWhere;
	}
	
	public void setAllowChangeIdSmr(Boolean AllowChangeIdSmr)
	{
		this.AllowChangeIdSmr = AllowChangeIdSmr;
	}
	
	public void setTrcId(TrnId TrcId)
	{
		this.TrcId = TrcId;
	}
	
	public void setAccountId(AccountId AccountId)
	{
		this.AccountId = AccountId;
	}
	
	public void setMarkerId(Long MarkerId)
	{
		this.MarkerId = MarkerId;
	}
	
	public void setFormMode(AbstractBaseController.FormModeEnum FormMode)
	{
		this.FormMode = FormMode;
	}
	
	/**
	 * Passing null makes isExecuteQuery derive its value from TrcId, AccountId and Where again.
	 */
	public void setExecuteQuery(Boolean ExecuteQuery)
	{
		this.ExecuteQuery = ExecuteQuery;
	}
}
