/*
 * Holds the state of the audit search form: the old and new text to look for and the WHERE clause
 * that EditDigController builds from them.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Поиск записей в журнале аудита по старым и новым данным
 * @see EditDigController
 */
@Entity(name =  "ru.dorrara.fxpdoc.auview.PDig")
public class PDig implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Старые данные
	 */
	private String OLD_DATA;

	/**
	 * Новые данные
	 */
	private String NEW_DATA;

	/**
	 * Where clause
	 */
	private String WHERE_CLAUSE;


	/**
	 * OLD_DATA serves as the identifier.
	 */
	@Id
	@Column(name = "OLD_DATA", length = 2000)
	public String getOLD_DATA()
	{
		return OLD_DATA;
	}

	public void setOLD_DATA(String val)
	{
		this.OLD_DATA = val;
	}

	@Column(name = "NEW_DATA", length = 2000)
	public String getNEW_DATA()
	{
		return NEW_DATA;
	}

	public void setNEW_DATA(String val)
	{
		this.NEW_DATA = val;
	}


	/**
	 * The clause is either an EXISTS condition over V_AU_DATA or empty text when both search
	 * fields are empty.
	 */
	@Column(name = "WHERE_CLAUSE",nullable = false, length = 32000)
	public String getWHERE_CLAUSE()
	{
		return WHERE_CLAUSE;
	}

	public void setWHERE_CLAUSE(String val)
	{
		this.WHERE_CLAUSE = val;
	}

}
