/*
 * Maps a binary audit value from AU_BLOB_DATA, identified by action id and field name together.
 * The blob is stored in the inherited PBlobData, so the BOLDDATA column reads and writes that
 * shared holder.
 */
package ru.dorrara.fxpdoc.auview;

import java.sql.Blob;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.control.PBlobData;

@Table(name = "AU_BLOB_DATA")
public class PAuBlobData extends PBlobData
{
	private static final long serialVersionUID = 1L;

	private Long IACTION_ID;
	private String CFIELD;

	public PAuBlobData()
	{
	}

	public PAuBlobData(Long IACTION_ID, String CFIELD)
	{
		this.IACTION_ID = IACTION_ID;
		this.CFIELD = CFIELD;
		// The file name joins both key parts, e.g. action 42 and field PHOTO give
		// AU_BLOB_DATA-BOLDDATA-42_PHOTO.bin.
		super.setFileName(String.format("AU_BLOB_DATA-BOLDDATA-%d_%s.bin", IACTION_ID, CFIELD));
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


	@Column(name = "BOLDDATA")
	public Blob getBOLDDATA() 
	{
		return super.getBlobData();
	}

	public void setBOLDDATA(Blob val)  
	{
		super.setBlobData(val);
	}

}
