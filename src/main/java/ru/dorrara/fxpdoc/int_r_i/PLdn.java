/*
 * Maps one row of table LDN as a JPA entity; because @Id and the @Column annotations sit on the
 * getters, the provider reads and writes state through these accessors rather than the fields.
 * ILDNID alone identifies a row, and the class only stores values without checks of its own.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The entity name is set explicitly, so JPQL queries must use this full dotted string rather than
 * the simple class name.
 */
@Entity(name = "ru.dorrara.fxpdoc.action.internal.PLdn")
@Table(name = "LDN")
public class PLdn implements Serializable
{
  private static final long serialVersionUID = 9022021194848L;

  /**
   * Groups one or more uppercase letters, an optional single digit and, after an underscore, one
   * or more digits; ABC1_42 yields ABC, 1 and 42, while AB_7 leaves the middle group empty.
   */
  public static final String PLACE_PATTERN = "([A-Z]+)(\\d?)_(\\d+)";

  private String     CLDNUSER;
  private Long       ILDNTYPE;
  private Long       ILDNDOC;
  private LocalDate  DLDNDATE;
  private BigDecimal MLDNSUM;
  private Long       ILDNID;
  private String     CLDNPLACE;

  //  Default constructor
  public PLdn()
  {
  }

  @Column(name = "CLDNUSER", nullable = false, length = 30)
  public String getCLDNUSER()
  {
    return this.CLDNUSER;
  }

  public void setCLDNUSER(String val)
  {
    this.CLDNUSER = val;
  }

  @Column(name = "ILDNTYPE", nullable = false, length = 3)
  public Long getILDNTYPE()
  {
    return this.ILDNTYPE;
  }

  public void setILDNTYPE(Long val)
  {
    this.ILDNTYPE = val;
  }

  @Column(name = "ILDNDOC", length = 16)
  public Long getILDNDOC()
  {
    return this.ILDNDOC;
  }

  public void setILDNDOC(Long val)
  {
    this.ILDNDOC = val;
  }

  @Column(name = "DLDNDATE")
  public LocalDate getDLDNDATE()
  {
    return this.DLDNDATE;
  }

  public void setDLDNDATE(LocalDate val)
  {
    this.DLDNDATE = val;
  }

  @Column(name = "MLDNSUM", nullable = false, length = 16)
  public BigDecimal getMLDNSUM()
  {
    return this.MLDNSUM;
  }

  public void setMLDNSUM(BigDecimal val)
  {
    this.MLDNSUM = val;
  }

  @Id
  @Column(name = "ILDNID", nullable = false, length = 10)
  public Long getILDNID()
  {
    return this.ILDNID;
  }

  public void setILDNID(Long val)
  {
    this.ILDNID = val;
  }

  @Column(name = "CLDNPLACE", length = 30)
  public String getCLDNPLACE()
  {
    return this.CLDNPLACE;
  }

  public void setCLDNPLACE(String val)
  {
    this.CLDNPLACE = val;
  }
} // end PLdn
