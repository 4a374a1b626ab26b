/*
 * Base class holding the identity of an audited record: the table name, its ROWID and two key
 * values as text. PAuAction inherits these fields together with their column mappings.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;

public class PCurrentRecord implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String CTABLE;
	private String RROWID;
	private String ID_NUM;
	private String ID_ANUM;

	@Column(name = "CTABLE", length = 64)
	public String getCTABLE()
	{
		return CTABLE;
	}

	public void setCTABLE(String val)
	{
		this.CTABLE = val;
	}


	/**
	 * RROWID is neither insertable nor updatable, so it is only read from the database and never
	 * written back.
	 */
	@Column(name = "RROWID", insertable = false, updatable = false)
	public String getRROWID()
	{
		return RROWID;
	}

	public void setRROWID(String val)
	{
		this.RROWID = val;
	}


	@Column(name = "ID_NUM", length = 250)
	public String getID_NUM()
	{
		return ID_NUM;
	}

	public void setID_NUM(String val)
	{
		this.ID_NUM = val;
	}


	@Column(name = "ID_ANUM", length = 250)
	public String getID_ANUM()
	{
		return ID_ANUM;
	}

	public void setID_ANUM(String val)
	{
		this.ID_ANUM = val;
	}
}
