/*
 * Maps the DC_XVEDACC table, one row per account line tied to a parent record through IDVED, with
 * amounts, profit and tax accounts, and currencies. Mapping sits on the getters. The database
 * fills some columns: ID and MOPL are flagged to be read back after writes, and MOPL, CINN and
 * CNAME are left out of inserts. Marking support comes from IDMarkable, with ID exposed as the
 * mark key.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.db.entity.DBReturningValue;

@Entity(name = "ru.dorrara.fxpdoc.dc.PDcXVedAcc")
@Table(name="DC_XVEDACC")
public class PDcXVedAcc extends IDMarkable implements Serializable
{
	private static final long serialVersionUID = 24112017104330L;
	 
	private Long					ID;
	private Long					IDVED;
	private String					CACC;
	private String					CCUR;
	private BigDecimal				MSUMM;
	private BigDecimal				MOPL;
	private String					CPROFITACC;
	private String					CPROFITCUR;
	private BigDecimal				MTAXSUM;
	private String					CTAXACC;
	private String					CTAXCUR;
	private String 					CINN;
	private String 					CNAME;
	
	/**
	 * Flagged as a value read back on insert and tied to the DC_S_VEDACCID sequence generator.
	 */
	@Id
 	@Column(name="ID", nullable = false, length=10)
	@DBReturningValue(insert = true)
 	@SequenceGenerator( name = "DC_S_VEDACCID")
	public Long getID() {return this.ID;}
	public void setID(Long id_val) {this.ID = id_val;}

	/**
	 * Required link to the parent record. nullable = false also covers CACC, CCUR, MSUMM and both
	 * profit columns, while the three tax columns may be null.
	 */
	@Column(name="IDVED", nullable = false, length=10)
	public Long getIDVED() {return this.IDVED;}
	public void setIDVED(Long idved_val) {this.IDVED = idved_val;}
 
	@Column(name="CACC", nullable = false, length=25)
	public String getCACC() {return this.CACC;}
	public void setCACC(String cacc_val) {this.CACC = cacc_val;}

	/**
	 * Currency columns are three characters wide and account columns are 25.
	 */
	@Column(name="CCUR", nullable = false, length=3)
	public String getCCUR() {return this.CCUR;}
	public void setCCUR(String ccur_val) {this.CCUR = ccur_val;}

	@Column(name="MSUMM", length=15, nullable = false)
	public BigDecimal getMSUMM() {return this.MSUMM;}
	public void setMSUMM(BigDecimal msum_val) {this.MSUMM = msum_val;}

	/**
	 * Never written on insert, yet flagged to be read back after both insert and update, so the
	 * database side supplies this value and a value set before an insert is not sent.
	 */
	@Column(name="MOPL", length=15, insertable = false)
	@DBReturningValue(insert = true, update = true)
	public BigDecimal getMOPL() {return this.MOPL;}
	public void setMOPL(BigDecimal mopl_val) {this.MOPL = mopl_val;}

	@Column(name="CPROFITACC", nullable = false, length=25)
	public String getCPROFITACC() {return this.CPROFITACC;}
	public void setCPROFITACC(String cpracc_val) {this.CPROFITACC = cpracc_val;}

	@Column(name="CPROFITCUR", nullable = false, length=3)
	public String getCPROFITCUR() {return this.CPROFITCUR;}
	public void setCPROFITCUR(String cprcur_val) {this.CPROFITCUR = cprcur_val;}

	@Column(name="MTAXSUM", length=15)
	public BigDecimal getMTAXSUM() {return this.MTAXSUM;}
	public void setMTAXSUM(BigDecimal mtax_val) {this.MTAXSUM = mtax_val;}

	@Column(name="CTAXACC", length=25)
	public String getCTAXACC() {return this.CTAXACC;}
	public void setCTAXACC(String ctaxcc_val) {this.CTAXACC = ctaxcc_val;}

	@Column(name="CTAXCUR", length=3)
	public String getCTAXCUR() {return this.CTAXCUR;}
	public void setCTAXCUR(String ctaxcur_val) {this.CTAXCUR = ctaxcur_val;}

	/**
	 * CINN and CNAME are also excluded from inserts, but they carry no read-back flag.
	 */
	@Column(name="CINN", length=13, insertable = false)
	public String getCINN() {return this.CINN;}
	public void setCINN(String cinn_val) {this.CINN = cinn_val;}

	@Column(name="CNAME", length=500, insertable = false)
	public String getCNAME() {return this.CNAME;}
	public void setCNAME(String cname_val) {this.CNAME = cname_val;}

	  @Transient
	  public Long getMarkLongID() {return getID();}
	 
	  /**
	   * Delegates to the inherited mark state unchanged.
	   */
	  @Override
	  public boolean isMark() {
		  return super.isMark();
	  }
 }
