/*
 * JPA entity for table STL, keyed by the numeric ISTLID, with an optional short name of up to 5
 * characters and an optional full name of up to 23. POptions builds a converter from it that is
 * keyed by ISTLID and shows CSTLSHORT_NAME.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="STL")
public class PStl
implements Serializable {

//
// Поля
//
	private Long   ISTLID;
	private String CSTLSHORT_NAME;
	private String CSTLNAME;

//
// Описание полей
//

	/** GET ISTLID */
	@Id
	@Column(name="ISTLID", nullable=false)
	public Long getISTLID() { return ISTLID; }

	/** SET ISTLID */
	public void setISTLID(Long val) { ISTLID = val; }


	/** GET CSTLSHORT_NAME */
	@Column(name="CSTLSHORT_NAME", nullable=true, length=5)
	public String getCSTLSHORT_NAME() { return CSTLSHORT_NAME; }

	/** SET CSTLSHORT_NAME */
	public void setCSTLSHORT_NAME(String val) { CSTLSHORT_NAME = val; }


	/** GET CSTLNAME */
	@Column(name="CSTLNAME", nullable=true, length=23)
	public String getCSTLNAME() { return CSTLNAME; }

	/** SET CSTLNAME */
	public void setCSTLNAME(String val) { CSTLNAME = val; }

	/**
	 * Returns the short name alone, which is null when that column is null.
	 */
	@Override public String toString() {
		return CSTLSHORT_NAME;
	}
}
