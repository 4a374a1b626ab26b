/*
 * Maps the ACL rows of one account to beans, newest DBEGIN first, through a named native query.
 * @Entity() gives no name, so the entity takes the default unqualified class name, while the query
 * is registered under the fully qualified one.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity()
@NamedNativeQuery (name = "ru.dorrara.fxpdoc.acc_info.PAcl",
                   query = "SELECT DBEGIN, MRESTMAX, CCOMMENT " +
                           "FROM ACL " +
                           "WHERE CACC = :acc AND CCUR = :cur AND IDSMR = :idsmr " +
                           "ORDER BY DBEGIN DESC")
public class PAcl implements Serializable {
  private static final long serialVersionUID = 10102018093358L;

  private BigDecimal MRESTMAX;
  private LocalDate DBEGIN;
  private String CCOMMENT;

  @Column(name = "MRESTMAX", nullable = false, length = 18)
  public BigDecimal getMRESTMAX() {
    return MRESTMAX;
  }

  public void setMRESTMAX(BigDecimal val) {
    MRESTMAX = val;
  }

  // DBEGIN is the identifier, so rows need distinct start dates to remain separate entities.
  @Id
  @Column(name = "DBEGIN", nullable = false)
  public LocalDate getDBEGIN() {
    return DBEGIN;
  }

  public void setDBEGIN(LocalDate val) {
    DBEGIN = val;
  }

  @Column(name = "CCOMMENT", nullable = true, length = 2000)
  public String getCCOMMENT() {
    return CCOMMENT;
  }

  public void setCCOMMENT(String val) {
    CCOMMENT = val;
  }

}
