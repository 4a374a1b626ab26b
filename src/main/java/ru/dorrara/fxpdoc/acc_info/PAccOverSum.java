/*
 * Maps rows of a named native SQL query over acc_over_sum to beans, one per sum with cAosStat =
 * '1' for one account. The account is selected by the :acc, :cur and :idsmr parameters, and rows
 * are sorted by sum type, then priority. Each @Column name on a getter matches a select alias in
 * the query, which is how each value reaches its field.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Суммы.
 */
@Entity (name = "ru.dorrara.fxpdoc.acc_info.PAccOverSum")
@NamedNativeQuery (name = "ru.dorrara.fxpdoc.acc_info.PAccOverSum",
                   query = "SELECT IAOSINT_ID, MAOSSUMMA, CAOSSUM_CUR, "
                     + "(caossumtype || iaosprior || REPLACE (CAOSBTYPE, 'N', '')) AS CAOSSUMTYPE, "
                     + "caoscomment "
                     + "FROM acc_over_sum "
                     + "WHERE cAosAcc = :acc AND cAosCur = :cur AND IDSmr = :idsmr AND cAosStat = '1' "
                   + "order by caossumtype, iaosprior"
)
public class PAccOverSum implements Serializable {
  private static final long serialVersionUID = 17112017L;
  
  private Long IAOSINT_ID;
  private BigDecimal MAOSSUMMA;
  private String CAOSSUM_CUR;
  private String CAOSSUMTYPE;
  private String CAOSCOMMENT;

  // IAOSINT_ID is the identifier that tells the rows apart.
  @Id
  @Column(name = "IAOSINT_ID", nullable = false, length = 0)
  public Long getIAOSINT_ID() {
    return IAOSINT_ID;
  }

  public void setIAOSINT_ID(Long val) {
    IAOSINT_ID = val;
  }

  @Column(name = "MAOSSUMMA", nullable = false, length = 18)
  public BigDecimal getMAOSSUMMA() {
    return MAOSSUMMA;
  }

  public void setMAOSSUMMA(BigDecimal val) {
    MAOSSUMMA = val;
  }

  @Column(name = "CAOSSUM_CUR", nullable = true, length = 3)
  public String getCAOSSUM_CUR() {
    return CAOSSUM_CUR;
  }

  public void setCAOSSUM_CUR(String val) {
    CAOSSUM_CUR = val;
  }

  // This is not the raw column: the query joins caossumtype, iaosprior and CAOSBTYPE with every
  // 'N' removed from the last. For type 'A', priority 2 and CAOSBTYPE 'N' the value is 'A2'; with
  // CAOSBTYPE 'XN' it is 'A2X'.
  @Column(name = "CAOSSUMTYPE", nullable = true, length = 42)
  public String getCAOSSUMTYPE() {
    return CAOSSUMTYPE;
  }

  public void setCAOSSUMTYPE(String val) {
    CAOSSUMTYPE = val;
  }

  @Column(name = "CAOSCOMMENT", nullable = true, length = 128)
  public String getCAOSCOMMENT() {
    return CAOSCOMMENT;
  }

  public void setCAOSCOMMENT(String val) {
    CAOSCOMMENT = val;
  }

}
