/*
 * Maps a text audit value from AU_CLOB_DATA, identified by action id and field name together. The
 * clob is stored in the inherited PClobData, so the COLDDATA column reads and writes that shared
 * holder.
 */
package ru.dorrara.fxpdoc.auview;

import java.sql.Clob;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.control.PClobData;

@Table(name = "AU_CLOB_DATA")
public class PAuClobData extends PClobData
{
	private static final long serialVersionUID = 1L;

	private Long IACTION_ID;
	private String CFIELD;

	public PAuClobData()
	{
	}

	public PAuClobData(Long IACTION_ID, String CFIELD)
	{
		this.IACTION_ID = IACTION_ID;
		this.CFIELD = CFIELD;
		// The file name joins both key parts, e.g. action 42 and field NOTE give
		// AU_CLOB_DATA-COLDDATA-42_NOTE.txt.
		super.setFileName(String.format("AU_CLOB_DATA-COLDDATA-%d_%s.txt", IACTION_ID, CFIELD));
	}


	@Id
	@Column(name = "IACTION_ID",nullable = false, length = 12)
	public Long getIACTION_ID() 
	{
		return IACTION_ID;
	}

	public void setIACTION_ID(Long val)  
	{
		this.IACTION_ID = val;
	}


	@Id
	@Column(name = "CFIELD",nullable = false, length = 40)
	public String getCFIELD() 
	{
		return CFIELD;
	}

	public void setCFIELD(String val)  
	{
		this.CFIELD = val;
	}


	@Column(name = "COLDDATA")
	public Clob getCOLDDATA() 
	{
		return super.getClobData();
	}

	public void setCOLDDATA(Clob val)  
	{
		super.setClobData(val);
	}

}
