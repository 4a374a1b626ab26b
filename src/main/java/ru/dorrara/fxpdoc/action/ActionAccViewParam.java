/*
 * Parameter object for ActionAccView: a where clause and a customer number, exposed through
 * getters annotated with the column names p_where and customer.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

/**
 * POJO for Action: Show account list
 * 
 *
 */

public class ActionAccViewParam {

	private String Where;
	private Long CusNum;
	
	@Column (name="p_where")
	public String getWhere() {
		return Where;
	}

	public void setWhere(String Where) {
		this.Where = Where;
	}

	@Column (name="customer")
	public Long getCusNum() {
		return CusNum;
	}

	public void setCusNum(Long CusNum) {
		this.CusNum = CusNum;
	}
}
