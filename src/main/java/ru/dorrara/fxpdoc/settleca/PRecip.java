/*
 * Maps one set of payment details keyed by the transaction type ITRNTYPE. For each of the BNK and
 * TRN sides it holds an account (25 characters), a currency (3), an amount, an INN (13) and a name
 * (300). A payment purpose of up to 1024 characters is added. No @Table is given, so the table
 * name follows the entity name.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Класс в котором хранится запись реквизитов
 */
@Entity
public class PRecip implements Serializable
{
  /**
   * A fixed UID keeps serialized records readable only while the field set stays compatible.
   */
  private static final long serialVersionUID = 9112021130833L;

  private Long ITRNTYPE;
  private String CBNKACC;
  private String CBNKCUR;
  private String CTRNACC;
  private String CTRNCUR;
  /**
   * Both amounts are BigDecimal, so sums keep exact decimal digits instead of binary
   * floating-point rounding.
   */
  private BigDecimal MBNKSUM;
  private BigDecimal MTRNSUM;
  private String CBNKINN;
  private String CBNKNAME;
  private String CTRNINN;
  private String CTRNNAME;
  private String CTRNPURP;
  

  /**
   * @return type_of_transaction
   */
  @Id
  @Column(name = "ITRNTYPE", length = 3)
  public Long getITRNTYPE() {
    return ITRNTYPE;
  }

  public void setITRNTYPE(Long val) {
    this.ITRNTYPE = val;
  }

  /**
   * @return a_account
   */
  @Column(name = "CBNKACC", length = 25)
  public String getCBNKACC() {
    return CBNKACC;
  }

  public void setCBNKACC(String val) {
    this.CBNKACC = val;
  }

  /**
   * Currency codes are limited to 3 characters, the width of an ISO 4217 code; CTRNCUR uses the
   * same limit.
   */
  @Column(name = "CBNKCUR", length = 3)
  public String getCBNKCUR() {
    return CBNKCUR;
  }

  public void setCBNKCUR(String val) {
    this.CBNKCUR = val;
  }

  /**
   * @return b_account
   */
  @Column(name = "CTRNACC", length = 25)
  public String getCTRNACC() {
    return CTRNACC;
  }

  public void setCTRNACC(String val) {
    this.CTRNACC = val;
  }

  @Column(name = "CTRNCUR", length = 3)
  public String getCTRNCUR() {
    return CTRNCUR;
  }

  public void setCTRNCUR(String val) {
    this.CTRNCUR = val;
  }

  /**
   * @return b_sum
   */
  @Column(name = "MBNKSUM", length = 16)
  public BigDecimal getMBNKSUM() {
    return MBNKSUM;
  }

  public void setMBNKSUM(BigDecimal val) {
    this.MBNKSUM = val;
  }

  /**
   * @return a_sum
   */
  @Column(name = "MTRNSUM", length = 16)
  public BigDecimal getMTRNSUM() {
    return MTRNSUM;
  }

  public void setMTRNSUM(BigDecimal val) {
    this.MTRNSUM = val;
  }

  /**
   * @return b_inn
   */
  @Column(name = "CBNKINN", length = 13)
  public String getCBNKINN() {
    return CBNKINN;
  }

  public void setCBNKINN(String val) {
    this.CBNKINN = val;
  }

  /**
   * @return b_name
   */
  @Column(name = "CBNKNAME", length = 300)
  public String getCBNKNAME() {
    return CBNKNAME;
  }

  public void setCBNKNAME(String val) {
    this.CBNKNAME = val;
  }


  /**
   * Same 13-character width as CBNKINN, so values copied from one side to the other fit.
   */
  @Column(name = "CTRNINN", length = 13)
  public String getCTRNINN() {
    return CTRNINN;
  }

  public void setCTRNINN(String val) {
    this.CTRNINN = val;
  }


  /**
   * Same 300-character width as CBNKNAME.
   */
  @Column(name = "CTRNNAME", length = 300)
  public String getCTRNNAME() {
    return CTRNNAME;
  }

  public void setCTRNNAME(String val) {
    this.CTRNNAME = val;
  }

  /**
   * @return Назначение платежа
   */
  @Column(name = "CTRNPURP", length = 1024)
  public String getCTRNPURP() {
    return CTRNPURP;
  }

  public void setCTRNPURP(String val) {
    this.CTRNPURP = val;
  }
}
