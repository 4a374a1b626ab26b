/*
 * Maps the rows of DC_XVED into plain properties. A named native query reads them newest DTRAN
 * first, then by IDTarGroup. The query's eight columns match one-to-one with the Column names on
 * the getters. isDETAIL_PRESENT is derived from ID and IDPARENT and is not a column.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

@Entity(name = "ru.dorrara.fxpdoc.dc.PDcXved")
@NamedNativeQuery(name="ru.dorrara.fxpdoc.dc.PDcXved", query="SELECT ID,IDPARENT,DBEGIN,DTRAN,IDTARGROUP,NDOC,MSUMM,MOPL FROM DC_XVED order by DTRAN DESC, IDTarGroup")
public class PDcXVed  implements Serializable
{
	private static final long serialVersionUID = 79729295361L;
		
	private Long		ID;
	private Long		IDPARENT;
	private LocalDate	DBEGIN;
	private LocalDate	DTRAN;
	private Long		IDTARGROUP;
	private Long		NDOC;
	private BigDecimal	MSUMM;
	private BigDecimal	MOPL;
		
	@Id
	@Column(name = "ID", nullable = false, length = 10)
	public Long getID()
	{
		return this.ID;
	}
	  
	public void setID(Long id)
	{
		this.ID = id;
	}
	  
	@Column(name = "IDPARENT", length = 0)
	public Long getIDPARENT()
	{
		return this.IDPARENT;
	}
	  
	public void setIDPARENT(Long id_p)
	{
		this.IDPARENT = id_p;
	}
	
	@Column(name = "DBEGIN")
	public LocalDate getDBEGIN()
	{
		return this.DBEGIN;
	}
	  
	public void setDBEGIN(LocalDate dbegin)
	{
		this.DBEGIN = dbegin;
	}
	
	@Column(name = "DTRAN")
	public LocalDate getDTRAN()
	{
		return this.DTRAN;
	}
	  
	public void setDTRAN(LocalDate dtran)
	{
		this.DTRAN = dtran;
	}
	
	@Column(name = "IDTARGROUP", length = 0)
	public Long getIDTARGROUP()
	{
		return this.IDTARGROUP;
	}
	  
	public void setIDTARGROUP(Long tgid)
	{
		this.IDTARGROUP = tgid;
	}
	
	@Column(name = "NDOC", length = 0)
	public Long getNDOC()
	{
		return this.NDOC;
	}
	  
	public void setNDOC(Long ndoc)
	{
		this.NDOC = ndoc;
	}
	
	@Column(name = "MSUMM", length = 0)
	public BigDecimal getMSUMM()
	{
		return this.MSUMM;
	}
	  
	public void setMSUMM(BigDecimal msumm)
	{
		this.MSUMM = msumm;
	}
	
	@Column(name = "MOPL", length = 0)
	public BigDecimal getMOPL()
	{
		return this.MOPL;
	}
	  
	public void setMOPL(BigDecimal mopl)
	{
		this.MOPL = mopl;
	}
		
	/**
	 * True only when ID is non-null and equals IDPARENT by value. Long.equals compares values,
	 * where == on boxed Longs would compare references. For example, ID 7 with IDPARENT 7 gives
	 * true, while IDPARENT null or 3 gives false. It never returns null despite the Boolean type.
	 */
	@Transient
	public Boolean isDETAIL_PRESENT()
	{
		return ID!=null && ID.equals(IDPARENT);
	}
}
