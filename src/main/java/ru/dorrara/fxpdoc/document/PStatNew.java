/*
 * Entity for a new status entry keyed by MarkerId. The status date and status code are required,
 * the description holds up to 2000 characters, and TO_CARD1 and TO_CARD2 are one-character flags.
 * It consists only of plain accessors and has no derived values.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PStatNew implements Serializable
{

	private static final long	serialVersionUID = 1L;

	private Long MarkerId;
	private LocalDate D_STAT;
	private String CSTATENC;
	private String STAT_DESC;
	private String TO_CARD1;
	private String TO_CARD2;
	
	/**
	 * MarkerId is the only identifier, so a persistence context holds at most one status entry per
	 * marker.
	 */
	@Id
	@Column(name = "MarkerId")
	public Long getMarkerId()
	{
		return MarkerId;
	}

	public void setMarkerId(Long MarkerId)
	{
		this.MarkerId = MarkerId;
	}

	@Column(name = "D_STAT", nullable = false)
	public LocalDate getD_STAT()
	{
		return D_STAT;
	}

	public void setD_STAT(LocalDate D_STAT)
	{
		this.D_STAT = D_STAT;
	}

	@Column(name = "CSTATENC", nullable = false)
	public String getCSTATENC()
	{
		return CSTATENC;
	}

	public void setCSTATENC(String CSTATENC)
	{
		this.CSTATENC = CSTATENC;
	}

	@Column(name = "STAT_DESC", length = 2000)
	public String getSTAT_DESC()
	{
		return STAT_DESC;
	}

	public void setSTAT_DESC(String STAT_DESC)
	{
		this.STAT_DESC = STAT_DESC;
	}

	/**
	 * The column allows a single character. No boolean reader is provided, so callers must compare
	 * the string themselves.
	 */
	@Column(name = "TO_CARD1", length = 1)
	public String getTO_CARD1()
	{
		return TO_CARD1;
	}

	public void setTO_CARD1(String TO_CARD1)
	{
		this.TO_CARD1 = TO_CARD1;
	}

	@Column(name = "TO_CARD2", length = 1)
	public String getTO_CARD2()
	{
		return TO_CARD2;
	}

	public void setTO_CARD2(String TO_CARD2)
	{
		this.TO_CARD2 = TO_CARD2;
	}

}
