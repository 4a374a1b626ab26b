/*
 * JPA entity for the header of a letter that forwards account balances. It holds creation and
 * transaction dates plus batch, document and list numbers. The mapping annotations sit on the
 * getters, so JPA uses property access and reads and writes the state through these accessors.
 */
package ru.dorrara.fxpdoc.sendrest;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/** Заголовок письма пересылки остатков на счетах */
@Entity
public class PSendRest implements Serializable
{
  private static final long serialVersionUID = 1L;
	
  private LocalDate DCreate, DTran;
  private Long BatNum, DocNum, ListID;

  /**
   * DCreate alone is the primary key, so two headers with the same creation date cannot exist as
   * separate entities.
   */
  @Id
  @Column(name = "DCreate", nullable = false)
  public LocalDate getDCreate()
  {
    return DCreate;
  }

  public void setDCreate(LocalDate DCreate)
  {
    this.DCreate = DCreate;
  }

  @Column(name = "DTran", nullable = false)
  public LocalDate getDTran()
  {
    return DTran;
  }

  public void setDTran(LocalDate DTran)
  {
    this.DTran = DTran;
  }

  /**
   * BatNum and DocNum have no nullable=false, unlike the two dates and ListID, so they may stay
   * null in the table.
   */
  @Column(name = "BatNum")
  public Long getBatNum()
  {
    return BatNum;
  }

  public void setBatNum(Long BatNum)
  {
    this.BatNum = BatNum;
  }

  @Column(name = "DocNum")
  public Long getDocNum()
  {
    return DocNum;
  }

  public void setDocNum(Long DocNum)
  {
    this.DocNum = DocNum;
  }

  @Column(name = "ListID", nullable = false)
  public Long getListID()
  {
    return ListID;
  }

  public void setListID(Long ListID)
  {
    this.ListID = ListID;
  }

  
}
