/*
 * Holds the values of one record as a JPA entity with property access, since every mapping
 * annotation, @Id included, is placed on a getter. ICUS is the only identifier, so within a
 * persistence context two instances with the same ICUS denote the same entity. The accessors just
 * store and return values; none of the column lengths declared here is checked in Java, so any
 * limit is left to the schema and the provider.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "ru.dorrara.fxpdoc.int_r_i.PLetterOfCredit")
public class PLetterOfCredit implements Serializable
{
  /**
   * Fixed serial version, so serialized instances stay readable after recompilation only while
   * this value is left unchanged; edit it only when the serialized form must stop being
   * compatible.
   */
  private static final long serialVersionUID = 22062021171956L;

  /**
   * CRECALL, CDISCHARGE and CACCEPTANCE are mapped as one-character columns, so each holds a
   * single character or null.
   */
  private String     CRECALL;
  private String     CDISCHARGE;
  private String     CACCEPTANCE;
  private String     CSUPPLIERACC;
  private String     CPRESENTDOC;
  private String     CADDCONDITION;
  private String     CSUPPLIERMFO;
  private String     CACCREDACC;
  private String     CACCREDCUR;
  private String     CVNEBALACC;
  private String     CVNEBALCUR;
  private String     CACCREDNUM;

  private LocalDate  DACCREDOPEN;
  private LocalDate  DACCREDCLOSE;

  /**
   * MTOTALSUM is a BigDecimal so amounts keep exact decimal digits; length 18 is only column
   * metadata and no scale is fixed here, so the scale is whatever the caller or provider supplies.
   */
  private BigDecimal MTOTALSUM;

  /**
   * ICUS and ISUP are wrapper Longs, so an unset value reads as null rather than zero.
   */
  private Long       ICUS;
  private Long       ISUP;

  private String     CBENEFMFO;
  private String     CBENEFACC;
  private String     CBENEFNAME;
  private String     CPURPOSE;

  //  Default constructor
  public PLetterOfCredit()
  {
  }

  @Column(name = "CRECALL", length = 1)
  public String getCRECALL()
  {
    return this.CRECALL;
  }

  public void setCRECALL(String val)
  {
    this.CRECALL = val;
  }

  @Column(name = "CDISCHARGE", length = 1)
  public String getCDISCHARGE()
  {
    return this.CDISCHARGE;
  }

  public void setCDISCHARGE(String val)
  {
    this.CDISCHARGE = val;
  }

  @Column(name = "CACCEPTANCE", length = 1)
  public String getCACCEPTANCE()
  {
    return this.CACCEPTANCE;
  }

  public void setCACCEPTANCE(String val)
  {
    this.CACCEPTANCE = val;
  }

  @Column(name = "CSUPPLIERACC", length = 25)
  public String getCSUPPLIERACC()
  {
    return this.CSUPPLIERACC;
  }

  public void setCSUPPLIERACC(String val)
  {
    this.CSUPPLIERACC = val;
  }

  /**
   * CPRESENTDOC and CADDCONDITION allow up to 2000 characters, the widest columns in this class.
   */
  @Column(name = "CPRESENTDOC", length = 2000)
  public String getCPRESENTDOC()
  {
    return this.CPRESENTDOC;
  }

  public void setCPRESENTDOC(String val)
  {
    this.CPRESENTDOC = val;
  }

  @Column(name = "CADDCONDITION", length = 2000)
  public String getCADDCONDITION()
  {
    return this.CADDCONDITION;
  }

  public void setCADDCONDITION(String val)
  {
    this.CADDCONDITION = val;
  }

  @Column(name = "CSUPPLIERMFO", length = 11)
  public String getCSUPPLIERMFO()
  {
    return this.CSUPPLIERMFO;
  }

  public void setCSUPPLIERMFO(String val)
  {
    this.CSUPPLIERMFO = val;
  }

  @Column(name = "CACCREDACC", length = 25)
  public String getCACCREDACC()
  {
    return this.CACCREDACC;
  }

  public void setCACCREDACC(String val)
  {
    this.CACCREDACC = val;
  }

  @Column(name = "CACCREDCUR", length = 3)
  public String getCACCREDCUR()
  {
    return this.CACCREDCUR;
  }

  public void setCACCREDCUR(String val)
  {
    this.CACCREDCUR = val;
  }

  @Column(name = "CVNEBALACC", length = 25)
  public String getCVNEBALACC()
  {
    return this.CVNEBALACC;
  }

  public void setCVNEBALACC(String val)
  {
    this.CVNEBALACC = val;
  }

  @Column(name = "CVNEBALCUR", length = 3)
  public String getCVNEBALCUR()
  {
    return this.CVNEBALCUR;
  }

  public void setCVNEBALCUR(String val)
  {
    this.CVNEBALCUR = val;
  }

  @Column(name = "CACCREDNUM", length = 30)
  public String getCACCREDNUM()
  {
    return this.CACCREDNUM;
  }

  public void setCACCREDNUM(String val)
  {
    this.CACCREDNUM = val;
  }

  /**
   * DACCREDOPEN and DACCREDCLOSE are LocalDate values with no time or zone, and no ordering
   * between them is checked.
   */
  @Column(name = "DACCREDOPEN")
  public LocalDate getDACCREDOPEN()
  {
    return this.DACCREDOPEN;
  }

  public void setDACCREDOPEN(LocalDate val)
  {
    this.DACCREDOPEN = val;
  }

  @Column(name = "DACCREDCLOSE")
  public LocalDate getDACCREDCLOSE()
  {
    return this.DACCREDCLOSE;
  }

  public void setDACCREDCLOSE(LocalDate val)
  {
    this.DACCREDCLOSE = val;
  }

  @Column(name = "MTOTALSUM", length = 18)
  public BigDecimal getMTOTALSUM()
  {
    return this.MTOTALSUM;
  }

  public void setMTOTALSUM(BigDecimal val)
  {
    this.MTOTALSUM = val;
  }

  /**
   * ICUS alone forms the key and has no generator, so it must be assigned before persisting, and a
   * second record with the same ICUS addresses the same entity instead of adding a row; ISUP takes
   * no part in identity.
   */
  @Id
  @Column(name = "ICUS", length = 38)
  public Long getICUS()
  {
    return this.ICUS;
  }

  public void setICUS(Long val)
  {
    this.ICUS = val;
  }

  @Column(name = "ISUP", length = 38)
  public Long getISUP()
  {
    return this.ISUP;
  }

  public void setISUP(Long val)
  {
    this.ISUP = val;
  }

  @Column(name = "CBENEFMFO", length = 11)
  public String getCBENEFMFO()
  {
    return this.CBENEFMFO;
  }

  public void setCBENEFMFO(String val)
  {
    this.CBENEFMFO = val;
  }

  @Column(name = "CBENEFACC", length = 25)
  public String getCBENEFACC()
  {
    return this.CBENEFACC;
  }

  public void setCBENEFACC(String val)
  {
    this.CBENEFACC = val;
  }

  @Column(name = "CBENEFNAME", length = 256)
  public String getCBENEFNAME()
  {
    return this.CBENEFNAME;
  }

  public void setCBENEFNAME(String val)
  {
    this.CBENEFNAME = val;
  }

  @Column(name = "CPURPOSE", length = 1024)
  public String getCPURPOSE()
  {
    return this.CPURPOSE;
  }

  public void setCPURPOSE(String val)
  {
    this.CPURPOSE = val;
  }
} // end PLetterOfCredit
