/*
 * Holds one column of a table record as its name and its value rendered as text. The name is the
 * identifier and is at most 30 characters, and the value is at most 2000.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

// Имя колонки записи таблицы и её значение
@Entity(name =  "ru.dorrara.fxpdoc.auview.PTableRecord")
public class PTableRecord implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String COLUMN_NAME;
		private String COLUMN_VALUE;

		@Id
	@Column(name = "COLUMN_NAME", length = 30)
	public String getCOLUMN_NAME() {
		return COLUMN_NAME;
	  }

	public void setCOLUMN_NAME(String val) {
		this.COLUMN_NAME = val;
	  }

	@Column(name = "COLUMN_VALUE", length = 2000)
	public String getCOLUMN_VALUE() {
		return COLUMN_VALUE;
	  }

	public void setCOLUMN_VALUE(String val) {
		this.COLUMN_VALUE = val;
	}

	}
