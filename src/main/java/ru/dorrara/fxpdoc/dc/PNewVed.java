/*
 * Holds four values as an entity: two dates, VED_BEGIN and VED_DATE, the IDGROUP identity and the
 * VED_OPER text. Every column is declared non-null, so all four must be set before the object
 * reaches JPA. Two objects with the same IDGROUP count as the same entity.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "ru.dorrara.fxpdoc.dc.PNewVed")
public class PNewVed implements Serializable
{
	private static final long serialVersionUID = 304143L;

	private LocalDate VED_BEGIN;
	private LocalDate VED_DATE;
	private Long IDGROUP;
	private String VED_OPER;

	public PNewVed()
	{
	}

	@Column(name = "VED_BEGIN", nullable = false)
	public LocalDate getVED_BEGIN()
	{
		return this.VED_BEGIN;
	}

	public void setVED_BEGIN(LocalDate val)
	{
		this.VED_BEGIN = val;
	}

	@Column(name = "VED_DATE", nullable = false)
	public LocalDate getVED_DATE()
	{
		return this.VED_DATE;
	}

	public void setVED_DATE(LocalDate val)
	{
		this.VED_DATE = val;
	}

	@Id
	@Column(name = "IDGROUP", nullable = false)
	public Long getIDGROUP()
	{
		return this.IDGROUP;
	}

	public void setIDGROUP(Long val)
	{
		this.IDGROUP = val;
	}

	@Column(name = "VED_OPER", nullable = false)
	public String getVED_OPER()
	{
		return this.VED_OPER;
	}

	public void setVED_OPER(String val)
	{
		this.VED_OPER = val;
	}
}
