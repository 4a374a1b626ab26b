/*
 * JPA entity for the day's procedures, filled by the named native query that reads CDEFINT and
 * CDESCRIPTION from ac_data for rows with IDACTION 140. The query has the same name as the entity,
 * the fully qualified class name, so callers look it up by that string.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Процедуры дня со справочником
 */
@Entity (name="ru.dorrara.fxpdoc.cdcc.PEodRegularProc")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.cdcc.PEodRegularProc", query =
    "select CDEFINT, CDESCRIPTION from ac_data where IDACTION = 140")
public class PEodRegularProc implements Serializable
{
  private   static   final    long        serialVersionUID = 15102019150037L;
 
  private             String          CDEFINT;
  private             String          CDESCRIPTION;

  // CDEFINT is the identifier, so query rows with the same CDEFINT resolve to one entity identity.
  @Id
  @Column(name="CDEFINT", nullable=false, length=100)
  public String getCDEFINT()
  {
    return CDEFINT;
  }

  public void setCDEFINT(String val)
  {
    this.CDEFINT = val;
  }

  @Column(name="CDESCRIPTION", nullable=false, length=60)
  public String getCDESCRIPTION()
  {
    return CDESCRIPTION;
  }

  public void setCDESCRIPTION(String val)
  {
    this.CDESCRIPTION = val;
  }

  public PEodRegularProc()
  {
  }
}
