/*
 * Entity holding write-off options, keyed by CRS_TYPE, with a cause text of up to 2000 characters
 * and an untitled mode. The preference keys contain the placeholder %PROC_NAME%, and the transient
 * getPROC_NAME getter produces that name from the current mode.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.utils.U;

@Entity(name="ru.dorrara.fxpdoc.document.POptionsProc")
public class POptionsWriteOff implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Long CRS_TYPE;
	private String PROC_CAUSE;
	private String Title;
	
	public String getTitle()
	{
		return Title;
	}

	public void setTitle(String Title)
	{
		this.Title = Title;
	}

	/**
	 * CRS_TYPE is the sole identifier and is required. Its preference declares "0" as the default
	 * value.
	 */
	@Id
	@Preference(dbName = "CARD.%PROC_NAME%.CRS_TYPE", defaultValue = "0")
	@Column(name="CRS_TYPE", nullable = false)
	public Long getCRS_TYPE()
	{
		return CRS_TYPE;
	}
	
	public void setCRS_TYPE(Long val)
	{
		CRS_TYPE = val;
	}

	@Preference(dbName = "CARD.%PROC_NAME%.PROC_CAUSE")
	@Column(name="PROC_CAUSE", length = 2000)
	public String getPROC_CAUSE()
	{
		return PROC_CAUSE;
	}
	
	public void setPROC_CAUSE(String val)
	{
		PROC_CAUSE = val;
	}
	
	private WriteOffModeEnum mode;

	public WriteOffModeEnum getMode()
	{
		return mode;
	}

	public void setMode(WriteOffModeEnum mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Marked transient, so it is not stored as a column. It gives the name of the mode's enum
	 * constant through U.callIfNotNull, and it depends on setMode having been called first.
	 */
	@Transient
	public String getPROC_NAME()
	{
		return U.callIfNotNull(getMode(), WriteOffModeEnum::name); 
	}
}
