/*
 * Maps the named native query that lists the names and comments from V_AU_TABLES, sorted by name
 * regardless of case.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name =  "ru.dorrara.fxpdoc.auview.PAuTables")
@NamedNativeQuery(
name	= "ru.dorrara.fxpdoc.auview.PAuTables",
query	= "SELECT CNAME, CCOMM FROM V_AU_TABLES ORDER BY UPPER (cname)"
)

public class PAuTables implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String CNAME;
	private String CCOMM;


	/**
	 * The name is the identifier and is at most 30 characters.
	 */
	@Id
	@Column(name = "CNAME",nullable = false, length = 30)
	public String getCNAME() 
	{
		return CNAME;
	}

	public void setCNAME(String val)  
	{
		this.CNAME = val;
	}


	@Column(name = "CCOMM", length = 2000)
	public String getCCOMM() 
	{
		return CCOMM;
	}

	public void setCCOMM(String val)  
	{
		this.CCOMM = val;
	}

}
