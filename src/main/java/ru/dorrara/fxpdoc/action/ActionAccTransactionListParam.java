package ru.dorrara.fxpdoc.action;

import java.time.LocalDate;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.AccountId;

/**
 * POJO for Action: Show account transaction list
 * 
 *
 */
public class ActionAccTransactionListParam extends AccountId {

	private LocalDate Date1;
	private LocalDate Date2;
	
	
	/**
	 * Constructor  
	 */
	public ActionAccTransactionListParam() {
	}
	
	@Column(name="Date1")
	public LocalDate getDate1() {
		// Start of the statement period, set by the helper from the row date.
		return Date1;
	}

	/**
	 * @param Date1 the date1 to set
	 */
	public void setDate1(LocalDate Date1) {
		this.Date1 = Date1;
	}

	@Column(name="Date2")
	public LocalDate getDate2() {
		// End of the period, one day after Date1 when filled by the helper.
		return Date2;
	}

	/**
	 * @param Date2 the date2 to set
	 */
	public void setDate2(LocalDate Date2) {
		this.Date2 = Date2;
	}


}
