/*
 * Carries the parameters of an audit view: the table and its owner, up to two primary key values,
 * a ROWID and an optional WHERE expression. PAuActionMain copies incoming map entries into it by
 * matching keys against the @Column names, so those names act as the parameter keys that callers
 * must use.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;

import ru.dorrara.dataset.ISQLExpression;

/**
 * Параметры просмотра аудита
 *
 */

public class PAuDataView  implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Владелец таблицы
	 */
	private String TableOwner;

	/**
	 * Имя таблицы
	 */
	private String TableName;

	/**
	 * 1-ый первичный ключ
	 */
	private String PrimaryKey1;

	/**
	 * 2-ой первичный ключ
	 */
	private String PrimaryKey2;

	/**
	 * ROWID записи
	 */
	private String RowId;

	/**
	 * Условие WHERE
	 */
	private ISQLExpression Where;


	@Column(name = "TableOwner")
	public String getTableOwner()
	{
		return TableOwner;
	}

	public void setTableOwner(String TableOwner)
	{
		this.TableOwner = TableOwner;
	}

	@Column(name = "TableName")
	public String getTableName()
	{
		return TableName;
	}

	public void setTableName(String TableName)
	{
		this.TableName = TableName;
	}

	@Column(name = "PrimaryKey1")
	public String getPrimaryKey1()
	{
		return PrimaryKey1;
	}

	public void setPrimaryKey1(String PrimaryKey1)
	{
		this.PrimaryKey1 = PrimaryKey1;
	}

	@Column(name = "PrimaryKey2")
	public String getPrimaryKey2()
	{
		return PrimaryKey2;
	}

	public void setPrimaryKey2(String PrimaryKey2)
	{
		this.PrimaryKey2 = PrimaryKey2;
	}

	@Column(name = "RowId")
	public String getRowId()
	{
		return RowId;
	}

	public void setRowId(String RowId)
	{
		this.RowId = RowId;
	}

	/**
	 * Unlike the string fields, the condition is an ISQLExpression, so the value copied in for
	 * Where must be one rather than plain text.
	 */
	@Column(name = "Where")
	public ISQLExpression getWhere()
	{
		return Where;
	}

	public void setWhere(ISQLExpression WhereExpr)
	{
		this.Where = WhereExpr;
	}

}
