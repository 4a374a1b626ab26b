/*
 * Entity for rows of TRC_STAT, with one status record per document, account card and action date.
 * The three getters marked Id together form the key, and each row also holds an action description
 * of up to 2000 characters and a required one-character state code.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.document.PTrcStat")
@Table(name = "TRC_STAT")
public class PTrcStat implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Long INUM;
	private Long IANUM;
	private LocalDate DACTION;
	private String CACTDESC;
	private String CSTATENC;

	/**
	 * INUM, IANUM and DACTION are all marked Id, so a second status for the same document and card
	 * on the same date has the same key as the first.
	 */
	@Id
	@Column(name = "INUM", nullable = false, length = 38)
	public Long getINUM()
	{
		return INUM;
	}

	public void setINUM(Long val)
	{
		this.INUM = val;
	}

	@Id
	@Column(name = "IANUM", nullable = false, length = 38)
	public Long getIANUM()
	{
		return IANUM;
	}

	public void setIANUM(Long val)
	{
		this.IANUM = val;
	}

	@Id
	@Column(name = "DACTION", nullable = false)
	public LocalDate getDACTION()
	{
		return DACTION;
	}

	public void setDACTION(LocalDate val)
	{
		this.DACTION = val;
	}

	@Column(name="CACTDESC", length = 2000)
	public String getCACTDESC()
	{
		return CACTDESC;
	}

	public void setCACTDESC(String val)
	{
		this.CACTDESC = val;
	}

	/**
	 * The state code is required and is exactly one character wide.
	 */
	@Column(name = "CSTATENC", nullable = false, length = 1)
	public String getCSTATENC()
	{
		return CSTATENC;
	}

	public void setCSTATENC(String val)
	{
		this.CSTATENC = val;
	}
}
