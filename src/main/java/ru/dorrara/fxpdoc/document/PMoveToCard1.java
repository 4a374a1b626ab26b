/*
 * Entity keyed by the pair of transaction number and transaction asset number, both carrying @Id.
 * It also holds a registration date. All three columns are declared non-nullable, and the two
 * numbers are declared with length 12.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity 
public class PMoveToCard1 implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long ITRCNUM;
	private Long ITRCANUM;
	private LocalDate DateReg;

	@Column (name = "ITRCNUM", nullable = false, length = 12)
	@Id
	public Long getITRCNUM() {
		return ITRCNUM;
	}
	
	public void setITRCNUM(Long Num) {
		ITRCNUM = Num;
	}

	@Column (name = "ITRCANUM", nullable = false, length = 12)
	@Id
	public Long getITRCANUM() {
		return ITRCANUM;
	}
	
	public void setITRCANUM(Long Anum) {
		ITRCANUM = Anum;
	}

	/**
	 * The registration date is stored as a LocalDate, with no time part.
	 */
	@Column (name = "DateReg", nullable = false)
	public LocalDate getDateReg() {
		return DateReg;
	}
	 
	public void setDateReg(LocalDate DateReg) {
		this.DateReg = DateReg;
	}	
}
