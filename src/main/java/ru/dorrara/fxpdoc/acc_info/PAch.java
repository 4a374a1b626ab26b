/*
 * Maps the ACH history rows of one account (:acc, :cur, :idsmr) to beans, newest DACHDATE first,
 * through a named native query registered under the same name as the entity.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity (name = "ru.dorrara.fxpdoc.acc_info.PAch")
@NamedNativeQuery(
  name = "ru.dorrara.fxpdoc.acc_info.PAch",
  query = "SELECT DACHDATE, CACHFLAG, CACHBASE "
    + "FROM ACH WHERE CACHACC = :acc AND CACHCUR = :cur AND IDSMR = :idsmr "
    + "ORDER BY DACHDATE DESC")
public class PAch implements Serializable{
  private static final long serialVersionUID = 17112017L;

  private LocalDateTime DACHDATE;
  private String CACHFLAG;
  private String CACHBASE;

  // DACHDATE serves as the identifier, so rows in one result need distinct timestamps to stay
  // separate entities.
  @Id
  @Column(name = "DACHDATE", nullable = false)
  public LocalDateTime getDACHDATE() {
    return DACHDATE;
  }

  public void setDACHDATE(LocalDateTime val) {
    DACHDATE = val;
  }

  @Column(name = "CACHFLAG", nullable = false, length = 1)
  public String getCACHFLAG() {
    return CACHFLAG;
  }

  public void setCACHFLAG(String val) {
    CACHFLAG = val;
  }

  // CACHBASE may be null, unlike the flag and the date.
  @Column(name = "CACHBASE", length = 500)
  public String getCACHBASE() {
    return CACHBASE;
  }

  public void setCACHBASE(String val) {
    CACHBASE = val;
  }

}
