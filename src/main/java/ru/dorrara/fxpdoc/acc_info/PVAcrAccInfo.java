/*
 * Maps balance rows from view V_ACR_ACC_INFO for one account, newest DACRDATE first, each with a
 * rest amount, its type and two further amounts. paramValue supplies the query's bind values from
 * a PAccInfo by position, in the order acc, cur, idsmr that the WHERE clause uses.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Остатки.
 */
@Entity (name = "ru.dorrara.fxpdoc.acc_info.PVAcrAccInfo")
@NamedNativeQuery (name = "ru.dorrara.fxpdoc.acc_info.PVAcrAccInfo",
                   query = "SELECT DACRDATE, MACRREST, CACRRESTTYPE, MACRRESTEQ, MACRRESTCB "
                     + "FROM V_ACR_ACC_INFO "
                     + "WHERE CACRACC = :acc AND CACRCUR = :cur AND IDSMR = :idsmr "
                     + "ORDER BY DACRDATE DESC"
)
public class PVAcrAccInfo implements Serializable{
  private static final long serialVersionUID = 2L;
  
  private LocalDate DACRDATE;
  private BigDecimal MACRREST;
  private String CACRRESTTYPE;
  private BigDecimal MACRRESTEQ;
  private BigDecimal MACRRESTCB;

  // DACRDATE is the identifier, so a result holds one entity per date.
  @Id    
  @Column(name = "DACRDATE", nullable = false)
  public LocalDate getDACRDATE() {
    return DACRDATE;
  }

  public void setDACRDATE(LocalDate val) {
    DACRDATE = val;
  }

  // The amount columns carry no nullable flag, so JPA's default lets them be null, unlike
  // DACRDATE.
  @Column(name = "MACRREST", length = 18)
  public BigDecimal getMACRREST() {
    return MACRREST;
  }

  public void setMACRREST(BigDecimal val) {
    MACRREST = val;
  }

  @Column(name = "CACRRESTTYPE", length = 1)
  public String getCACRRESTTYPE() {
    return CACRRESTTYPE;
  }

  public void setCACRRESTTYPE(String val) {
    CACRRESTTYPE = val;
  }

  @Column(name = "MACRRESTEQ", length = 18)
  public BigDecimal getMACRRESTEQ() {
    return MACRRESTEQ;
  }

  public void setMACRRESTEQ(BigDecimal val) {
    MACRRESTEQ = val;
  }

  @Column(name = "MACRRESTCB", length = 18)
  public BigDecimal getMACRRESTCB() {
    return MACRRESTCB;
  }

  public void setMACRRESTCB(BigDecimal val) {
    MACRRESTCB = val;
  }
  
  /**
   * Метод доступа к значению по индексу параметра
   * @param p информация о счете
   * @param i индекс в списке параметров запроса (acc, cur, idsmr)
   * @return значение
   */
  public static Object paramValue(PAccInfo p, int i){
      // Index 0 gives the account, 1 the currency and 2 the IDSmr. For example, i = 1 with a
      // PAccInfo built from ("X", "RUR") returns "RUR"; PosDate is never returned.
      switch (i){
          case 0: return p.getAccount();
          case 1: return p.getCurrency();
          case 2: return p.getIDSmr();
          // Any other index, including a negative one, returns null without touching p, so p is
          // dereferenced only for indexes 0 to 2.
          default: return null;
      }      
  }
}
