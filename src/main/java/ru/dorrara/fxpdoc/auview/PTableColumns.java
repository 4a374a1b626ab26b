/*
 * Maps the distinct field names and their source codes from V_AU_ACTION_DATA, filtered by a
 * condition supplied at run time.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name =  "ru.dorrara.fxpdoc.auview.PTableColumns")
@NamedNativeQuery(
	name	= "ru.dorrara.fxpdoc.auview.PTableColumns",
	query	= "select /*+ first_rows*/ distinct cfield, cfield_src from V_AU_ACTION_DATA where &1\norder by cfield, cfield_src"
)

public class PTableColumns implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String CFIELD;
	private String CFIELD_SRC;


	@Id
	@Column(name = "CFIELD", length = 40)
	public String getCFIELD()
	{
		return CFIELD;
	}

	public void setCFIELD(String val)
	{
		this.CFIELD = val;
	}

	/**
	 * Both columns together form the key, matching the DISTINCT pairs the query returns.
	 */
	@Id
	@Column(name = "CFIELD_SRC", length = 6)
	public String getCFIELD_SRC()
	{
		return CFIELD_SRC;
	}

	public void setCFIELD_SRC(String val)
	{
		this.CFIELD_SRC = val;
	}

}
