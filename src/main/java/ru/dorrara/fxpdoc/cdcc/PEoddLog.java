/*
 * Subclass of PEodLog mapped to table EODD_LOG that adds a CEODDEFINT column, annotated on its
 * getter as the identifier.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table (name="EODD_LOG")
public class PEoddLog extends PEodLog implements Serializable
{
  private   static   final    long              serialVersionUID = 22052019173051L;
 
  private             String                CEODDEFINT;

  @Id
  @Column(name="CEODDEFINT")
  public String getCEODDEFINT()
  {
    return CEODDEFINT;
  }

  public void setCEODDEFINT(String val)
  {
    this.CEODDEFINT = val;
  }

  public PEoddLog()
  {
  }
}
