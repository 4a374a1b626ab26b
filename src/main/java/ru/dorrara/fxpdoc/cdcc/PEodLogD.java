/*
 * JPA entity mapping one row of table AU_ACTION, an audit record of date, user, machine, program,
 * operation, session and IP address, plus two identifier strings. The mapping annotations sit on
 * the getters, so the provider reads and writes every column through the getter and setter pairs
 * rather than the fields. IACTION_ID is the identifier, RROWID is loaded but never written, and
 * CACC and CCUR carry column definitions that split ID_ANUM at its slash.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The entity name is the fully qualified class name, so JPQL queries must refer to the entity by
 * that string and not by the simple class name.
 */
@Entity (name="ru.dorrara.fxpdoc.cdcc.PEodLogD")
@Table (name="AU_ACTION")
public class PEodLogD implements Serializable
{
  private   static   final    long              serialVersionUID = 23052019114151L;
 
  // Primary key; because @Id is placed on getIACTION_ID, JPA uses property access for the whole
  // class.
  private             Long                  IACTION_ID;
  private             LocalDateTime         DAUDDATE;
  private             String                CAUDUSER;
  private             String                CTABLE;
  private             String                CAUDMACHINE;
  private             String                CAUDPROGRAM;
  private             String                CAUDOPERATION;
  // Its getter is marked insertable and updatable false, so a value set here is never sent to the
  // database and only reflects what a load returned.
  private             String                RROWID;
  private             String                CAUDACTION;
  private             String                CAUDMODULE;
  private             Long                  IAUDSESSION;
  private             String                CAUDIP_ADDRESS;
  private             String                ID_NUM;
  private             String                ID_ANUM;
  // The column definition takes ID_ANUM up to, but not including, the first slash: for 123/456,
  // INSTR gives 4 and SUBSTR from 1 for 3 characters yields 123.
  private             String                CACC;
  // The column definition takes ID_ANUM after the first slash: for 123/456 it starts at 4 + 1 = 5
  // and yields 456; with no slash INSTR gives 0, so it starts at 1 and yields the whole value.
  private             String                CCUR;

  //Implicitly defined default constructor
  
  @Id
  @Column(name="IACTION_ID", nullable=false, length=12)
  public Long getIACTION_ID()
  {
    return IACTION_ID;
  }

  public void setIACTION_ID(Long val)
  {
    this.IACTION_ID = val;
  }

  @Column(name="DAUDDATE")
  public LocalDateTime getDAUDDATE()
  {
    return DAUDDATE;
  }

  public void setDAUDDATE(LocalDateTime val)
  {
    this.DAUDDATE = val;
  }

  @Column(name="CAUDUSER", length=32)
  public String getCAUDUSER()
  {
    return CAUDUSER;
  }

  public void setCAUDUSER(String val)
  {
    this.CAUDUSER = val;
  }

  @Column(name="CTABLE", length=64)
  public String getCTABLE()
  {
    return CTABLE;
  }

  public void setCTABLE(String val)
  {
    this.CTABLE = val;
  }

  @Column(name="CAUDMACHINE", length=64)
  public String getCAUDMACHINE()
  {
    return CAUDMACHINE;
  }

  public void setCAUDMACHINE(String val)
  {
    this.CAUDMACHINE = val;
  }

  @Column(name="CAUDPROGRAM", length=64)
  public String getCAUDPROGRAM()
  {
    return CAUDPROGRAM;
  }

  public void setCAUDPROGRAM(String val)
  {
    this.CAUDPROGRAM = val;
  }

  // Length 1 limits the operation code to a single character.
  @Column(name="CAUDOPERATION", length=1)
  public String getCAUDOPERATION()
  {
    return CAUDOPERATION;
  }

  public void setCAUDOPERATION(String val)
  {
    this.CAUDOPERATION = val;
  }

  @Column(name="RROWID", insertable = false, updatable = false)
  public String getRROWID()
  {
    return RROWID;
  }

  public void setRROWID(String val)
  {
    this.RROWID = val;
  }

  @Column(name="CAUDACTION", length=48)
  public String getCAUDACTION()
  {
    return CAUDACTION;
  }

  public void setCAUDACTION(String val)
  {
    this.CAUDACTION = val;
  }

  @Column(name="CAUDMODULE", length=48)
  public String getCAUDMODULE()
  {
    return CAUDMODULE;
  }

  public void setCAUDMODULE(String val)
  {
    this.CAUDMODULE = val;
  }

  @Column(name="IAUDSESSION", length=38)
  public Long getIAUDSESSION()
  {
    return IAUDSESSION;
  }

  public void setIAUDSESSION(Long val)
  {
    this.IAUDSESSION = val;
  }

  @Column(name="CAUDIP_ADDRESS", length=30)
  public String getCAUDIP_ADDRESS()
  {
    return CAUDIP_ADDRESS;
  }

  public void setCAUDIP_ADDRESS(String val)
  {
    this.CAUDIP_ADDRESS = val;
  }

  @Column(name="ID_NUM", length=250)
  public String getID_NUM()
  {
    return ID_NUM;
  }

  public void setID_NUM(String val)
  {
    this.ID_NUM = val;
  }

  @Column(name="ID_ANUM", length=250)
  public String getID_ANUM()
  {
    return ID_ANUM;
  }

  public void setID_ANUM(String val)
  {
    this.ID_ANUM = val;
  }

  /**
   * @return the cACC
   */
   
  @Column(name="CACC", columnDefinition = "SUBSTR (ID_ANum, 1, INSTR (ID_ANum, '/') - 1)")
  public String getCACC() { return CACC; }

  /**
   * @param CACC the CACC to set
   */
  public void setCACC(String CACC) { this.CACC = CACC; }

  /**
   * @return the cCUR
   */
  @Column(name="CCUR", columnDefinition = "SUBSTR (ID_ANum, INSTR (ID_ANum, '/') + 1)")
  public String getCCUR() { return CCUR; }

  /**
   * @param CCUR the CCUR to set
   */
  public void setCCUR(String CCUR) { this.CCUR = CCUR; }
}
