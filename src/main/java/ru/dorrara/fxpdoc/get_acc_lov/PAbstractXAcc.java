/*
 * Holds the account columns shared by every account row type here, with getter-based column
 * mapping and the lengths and nullability each column declares. CACCACC, CACCCUR and IDSMR are all
 * marked @Id and so form a composite key. toString joins those three, so account 123, currency 810
 * and IDSMR 1 give "123/810@1".
 */
package ru.dorrara.fxpdoc.get_acc_lov;

import javax.persistence.Column;
import javax.persistence.Id;

public abstract class PAbstractXAcc {

  private String IDSMR;
  private String CACCACC;
  private String CACCCUR;
  private Long IACCBS2;
  private String CACCAP;
  private String CACCPRIZN;
  private Long IACCCUS;
  private String CACCNAME;
  private String CCUSNUMNAL;
  private String CCUSNAME;

  @Id
  @Column(name = "CACCACC", nullable = false, length = 25)
  public String getCACCACC() {
    return CACCACC;
  }

  public void setCACCACC(String val) {
    CACCACC = val;
  }

  @Id
  @Column(name = "CACCCUR", nullable = false, length = 3)
  public String getCACCCUR() {
    return CACCCUR;
  }

  public void setCACCCUR(String val) {
    CACCCUR = val;
  }

  @Id
  @Column(name = "IDSMR", nullable = false, length = 3)
  public String getIDSMR() {
    return IDSMR;
  }

  public void setIDSMR(String val) {
    IDSMR = val;
  }

  /**
   * Declared non-null with length 5, yet mapped to a Long rather than a String.
   */
  @Column(name = "IACCBS2", nullable = false, length = 5)
  public Long getIACCBS2() {
    return IACCBS2;
  }

  public void setIACCBS2(Long val) {
    IACCBS2 = val;
  }

  @Column(name = "CACCAP", nullable = false, length = 2)
  public String getCACCAP() {
    return CACCAP;
  }

  public void setCACCAP(String val) {
    CACCAP = val;
  }

  @Column(name = "CACCPRIZN", nullable = false, length = 1)
  public String getCACCPRIZN() {
    return CACCPRIZN;
  }

  public void setCACCPRIZN(String val) {
    CACCPRIZN = val;
  }

  @Column(name = "IACCCUS", nullable = false, length = 12)
  public Long getIACCCUS() {
    return IACCCUS;
  }

  public void setIACCCUS(Long val) {
    IACCCUS = val;
  }

  /**
   * CACCNAME, CCUSNUMNAL and CCUSNAME are the only columns not declared non-null.
   */
  @Column(name = "CACCNAME", length = 500)
  public String getCACCNAME() {
    return CACCNAME;
  }

  public void setCACCNAME(String val) {
    CACCNAME = val;
  }

  @Column(name = "CCUSNUMNAL", length = 13)
  public String getCCUSNUMNAL() {
    return CCUSNUMNAL;
  }

  public void setCCUSNUMNAL(String val) {
    CCUSNUMNAL = val;
  }

  @Column(name = "CCUSNAME", length = 500)
  public String getCCUSNAME() {
    return CCUSNAME;
  }

  public void setCCUSNAME(String val) {
    CCUSNAME = val;
  }

  @Override
  public String toString() {
    return String.format("%s/%s@%s", getCACCACC(), getCACCCUR(), getIDSMR());
  }
}
