/*
 * Carries an ID, two dates and a user name as a plain holder that is not an entity. Its getters
 * carry Column names so values can be mapped by column name. The user name maps to CUSERNAME, not
 * USERNAME.
 */
package ru.dorrara.fxpdoc.dc;

import java.time.LocalDate;

import javax.persistence.Column;

public class PDcXVedAccOptions
{
	private Long		Id;
	private LocalDate	DTran;
	private LocalDate	DBegin;
	private String		UserName;
	
	public PDcXVedAccOptions ()
	{
	}

	@Column(name = "ID")
	public Long getId()
	{
		return this.Id;
	}
	
	public void setId(Long Id)
	{
		this.Id = Id;
	}
	
	@Column(name = "DTRAN")
	public LocalDate getDTran()
	{
		return this.DTran;
	}
	
	public void setDTran(LocalDate DTran)
	{
		this.DTran = DTran;
	}
	
	@Column(name = "DBEGIN")
	public LocalDate getDBegin()
	{
		return this.DBegin;
	}
	
	public void setDBegin(LocalDate DBegin)
	{
		this.DBegin = DBegin;
	}
	
	@Column(name = "CUSERNAME")
	public String getUserName()
	{
		return this.UserName;
	}
	
	public void setUserName(String UserName)
	{
		this.UserName = UserName;
	}	
}
