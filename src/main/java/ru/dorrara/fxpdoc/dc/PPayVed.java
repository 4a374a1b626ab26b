/*
 * Pairs a payment date with an optional ID_MARKER number. The date is the entity identity and must
 * be non-null, so two objects with the same PAYDATE count as the same entity.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "ru.dorrara.fxpdoc.dc.PPayVed")
public class PPayVed implements Serializable
{
	private static final long serialVersionUID = 30112017092732L;
	
	private LocalDate PAYDATE;
	private Long ID_Marker;
	
	@Id
	@Column(name="PAYDATE", nullable = false)
	public LocalDate getPAYDATE()
	{
		return this.PAYDATE;
	}
	
	public void setPAYDATE(LocalDate val)
	{
		this.PAYDATE = val;
	}
	
	@Column(name="ID_MARKER")
	public Long getID_Marker()
	{
		return this.ID_Marker;
	}
	
	public void setID_Marker(Long val)
	{
		this.ID_Marker = val;
	}
	
	public PPayVed()
	{
	}	
}
