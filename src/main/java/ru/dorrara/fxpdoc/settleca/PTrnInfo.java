/*
 * Maps rows of V_TRN_INFO to a JPA entity registered under the fully qualified entity name, so
 * JPQL must refer to it by that name and not by the simple class name. The @Id sits on a getter,
 * so the provider uses property access and reads the mapping from the getter annotations. IDACTION
 * is the identifier.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Справочник для v_trn_info
 */
@Entity(name = "ru.dorrara.fxpdoc.settleca.PTrnInfo")
@Table(name = "V_TRN_INFO")

public class PTrnInfo implements Serializable {
  private static final long serialVersionUID = 15112021124103L;

  private Long IDACTION;
  private String CDEFINT;
  private String CDESCRIPTION;
  private Long ITRNNUM;
  private Long ITRNANUM;
  private String CTRNINFO;

  @Id
  @Column(name = "IDACTION", nullable = false, length = 38)
  public Long getIDACTION() {
    return IDACTION;
  }

  public void setIDACTION(Long val) {
    this.IDACTION = val;
  }

  @Column(name = "CDEFINT", nullable = false, length = 100)
  public String getCDEFINT() {
    return CDEFINT;
  }

  public void setCDEFINT(String val) {
    this.CDEFINT = val;
  }

  @Column(name = "CDESCRIPTION", nullable = false, length = 60)
  public String getCDESCRIPTION() {
    return CDESCRIPTION;
  }

  public void setCDESCRIPTION(String val) {
    this.CDESCRIPTION = val;
  }

  @Column(name = "ITRNNUM", nullable = false, length = 12)
  public Long getITRNNUM() {
    return ITRNNUM;
  }

  public void setITRNNUM(Long val) {
    this.ITRNNUM = val;
  }

  @Column(name = "ITRNANUM", nullable = false, length = 12)
  public Long getITRNANUM() {
    return ITRNANUM;
  }

  public void setITRNANUM(Long val) {
    this.ITRNANUM = val;
  }

  /**
   * This is the only column without nullable = false, so only CTRNINFO may be null when the entity
   * is written.
   */
  @Column(name = "CTRNINFO", length = 2000)
  public String getCTRNINFO() {
    return CTRNINFO;
  }

  public void setCTRNINFO(String val) {
    this.CTRNINFO = val;
  }
}
