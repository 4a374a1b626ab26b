/*
 * Maps one row of the DSS table as a JPA entity with property access. The columns cover accounts,
 * currency, amount, several dates, and party names and codes. A row is identified by the pair
 * ITRNNUM and ITRNANUM. The same pair is listed in @MarkColumns and returned by getMarkLongID1 and
 * getMarkLongID2, so the marking support inherited from ID2Markable identifies rows by the same
 * two numbers as the key. getSimpleDocInfo delegates to PDocUtl to build a short text from the
 * document number, date and sum. ColorPayAcc is extra in-memory state that is never read from or
 * written to the table.
 */
package ru.dorrara.fxpdoc.man_aff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.dataset.mark.MarkColumns;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

@Entity (name = "ru.dorrara.fxpdoc.man_aff.PDss")
@Table (name = "DSS")
@MarkColumns (columns = {"ITRNNUM", "ITRNANUM"})
public class PDss extends ID2Markable implements Serializable, IPojoSimpleDocInfo 
{ 
	// This is a fixed, non-default serialVersionUID. Changing it makes previously serialized
	// instances fail to deserialize.
	private static final long serialVersionUID = 7042022185458L;
	
	// ITRNNUM and ITRNANUM together form the identity. Neither is unique on its own, as the
	// example at the first @Id shows.
	private Long        ITRNNUM ;
	private Long        ITRNANUM;
	private String      CTRNACCD;
	private String      CTRNACCC;
	private String      CTRNCUR;
	private String      CTRNMFOO;
	private String      CTRNCORACCO;
	private Long        ITRNSBCODEA;
	private String      CTRNMFOA;
	private String      CTRNCORACCA;
	private String      CTRNBNAMEA;
	private String      CTRNACCA;
	private String      CTRNOWNA;
	private LocalDate   DTRNTRAN;
	private LocalDate   DTRNVAL;
	private LocalDate   DTRNCREATE;
	private LocalDate   DTRNDOC;
	private BigDecimal  MTRNSUM;
	private Long        ITRNTYPE;
	private Long        ITRNDOCNUM;
	private Long        ITRNBATNUM;
	private String      CTRNPURP;
	private String      CTRNIDOPEN;
	private String      CTRNVO;
	private Long        ITRNPRIORITY;
	private String      CTRNINNA;
	private String      CTRNKPPA;
	private String      CTRNDWAY;
	private String      CTRNTEXT4;
	private Long        ITRNSOP;
	private String      CTRNCLIENT_NAME;
	private String      CTRNCLIENT_INN;
	private String      CTRNCLIENT_KPP;
	private String      CPAY_BIC;
	private String      CPAY_ACC;
	private String      CPAY_NAME;
	private String      CPAY_INN;
	private String      CPAY_KPP;
	private String      CREC_BIC;
	private String      CREC_ACC;
	private String      CREC_NAME;
	private String      CREC_INN;
	private String      CREC_KPP;
	private String      IDSMR;
	private String      CD2PUNIQUENUM;
	private String      CD2PEDNO;
	private String      CD2PSTATECODE;
	private Long        ID2PSETPORTIONNUM;
	private Long        IPOTPORTION;
	private LocalDate   DPOTDEBARKAT;
	
	// Both this getter and the ITRNANUM getter carry @Id, so a row is identified by the pair of
	// values. For example, (ITRNNUM 100, ITRNANUM 1) and (100, 2) are different rows.
	@Id
	@Column (name = "ITRNNUM", nullable = false, length = 12)
	public Long getITRNNUM() { return ITRNNUM; }
	public void setITRNNUM(Long val) { ITRNNUM = val; }
	
	@Id
	@Column (name = "ITRNANUM", nullable = false, length = 12)
	public Long getITRNANUM() { return ITRNANUM; }
	public void setITRNANUM(Long val) { ITRNANUM = val; }
	
	// The non-nullable columns in this entity are CTRNACCD, CTRNACCC, CTRNCUR, DTRNCREATE,
	// MTRNSUM, ITRNTYPE, IDSMR and the two key columns. Each of these must hold a value before an
	// insert. Every other property may be null.
	@Column (name = "CTRNACCD", nullable = false, length = 25)
	public String getCTRNACCD() { return CTRNACCD; }
	public void setCTRNACCD(String val) { CTRNACCD = val; }

	@Column (name = "CTRNACCC", nullable = false, length = 25)
	public String getCTRNACCC() { return CTRNACCC; }
	public void setCTRNACCC(String val) { CTRNACCC = val; }

	@Column (name = "CTRNCUR", nullable = false, length = 3)
	public String getCTRNCUR() { return CTRNCUR; }
	public void setCTRNCUR(String val) { CTRNCUR = val; }
	
	@Column (name = "CTRNMFOO", length = 11)
	public String getCTRNMFOO() { return CTRNMFOO; }
	public void setCTRNMFOO(String val) { CTRNMFOO = val; }
	
	@Column (name = "CTRNCORACCO", length = 25)
	public String getCTRNCORACCO() { return CTRNCORACCO; }
	public void setCTRNCORACCO(String val) { CTRNCORACCO = val; }
	
	// In JPA the length attribute applies only to string columns. On Long and BigDecimal
	// properties like this one, it records the expected width but does not constrain the value.
	@Column (name = "ITRNSBCODEA", length = 10)
	public Long getITRNSBCODEA() { return ITRNSBCODEA; }
	public void setITRNSBCODEA(Long val) { ITRNSBCODEA = val; }
	
	@Column (name = "CTRNMFOA", length = 11)
	public String getCTRNMFOA() { return CTRNMFOA; }
	public void setCTRNMFOA(String val) { CTRNMFOA = val; }
	
	@Column (name = "CTRNCORACCA", length = 25)
	public String getCTRNCORACCA() { return CTRNCORACCA; }
	public void setCTRNCORACCA(String val) { CTRNCORACCA = val; }
	
	@Column (name = "CTRNBNAMEA", length = 160)
	public String getCTRNBNAMEA() { return CTRNBNAMEA; }
	public void setCTRNBNAMEA(String val) { CTRNBNAMEA = val; }

	@Column (name = "CTRNACCA", length = 35)
	public String getCTRNACCA() { return CTRNACCA; }
	public void setCTRNACCA(String val) { CTRNACCA = val; }
	
	@Column (name = "CTRNOWNA", length = 300)
	public String getCTRNOWNA() { return CTRNOWNA; }
	public void setCTRNOWNA(String val) { CTRNOWNA = val; }

	@Column (name = "DTRNTRAN")
	public LocalDate getDTRNTRAN() { return DTRNTRAN; }
	public void setDTRNTRAN(LocalDate val) { DTRNTRAN = val; }
	
	@Column (name = "DTRNVAL")
	public LocalDate getDTRNVAL() { return DTRNVAL; }
	public void setDTRNVAL(LocalDate val) { DTRNVAL = val; }

	@Column (name = "DTRNCREATE", nullable = false)
	public LocalDate getDTRNCREATE() { return DTRNCREATE; }
	public void setDTRNCREATE(LocalDate val) { DTRNCREATE = val; }
	
	@Column (name = "DTRNDOC")
	public LocalDate getDTRNDOC() { return DTRNDOC; }
	public void setDTRNDOC(LocalDate val) { DTRNDOC = val; }

	// BigDecimal keeps the sum's exact decimal scale, so amounts are not rounded the way a double
	// would round them.
	@Column (name = "MTRNSUM", nullable = false, length = 16)
	public BigDecimal getMTRNSUM() { return MTRNSUM; }
	public void setMTRNSUM(BigDecimal val) { MTRNSUM = val; }
	
	@Column (name = "ITRNTYPE", nullable = false, length = 3)
	public Long getITRNTYPE() { return ITRNTYPE; }
	public void setITRNTYPE(Long val) { ITRNTYPE = val; }
	
	@Column (name = "ITRNDOCNUM", length = 16)
	public Long getITRNDOCNUM() { return ITRNDOCNUM; }
	public void setITRNDOCNUM(Long val) { ITRNDOCNUM = val; }
	
	@Column (name = "ITRNBATNUM", length = 4)
	public Long getITRNBATNUM() { return ITRNBATNUM; }
	public void setITRNBATNUM(Long val) { ITRNBATNUM = val; }

	@Column (name = "CTRNPURP", length = 1024)
	public String getCTRNPURP() { return CTRNPURP; }
	public void setCTRNPURP(String val) { CTRNPURP = val; }
	
	@Column (name = "CTRNIDOPEN", length = 30)
	public String getCTRNIDOPEN() { return CTRNIDOPEN; }
	public void setCTRNIDOPEN(String val) { CTRNIDOPEN = val; }
	
	@Column (name = "CTRNVO", length = 2)
	public String getCTRNVO() { return CTRNVO; }
	public void setCTRNVO(String val) { CTRNVO = val; }
	
	@Column (name = "ITRNPRIORITY", length = 1)
	public Long getITRNPRIORITY() { return ITRNPRIORITY; }
	public void setITRNPRIORITY(Long val) { ITRNPRIORITY = val; }
	
	@Column (name = "CTRNINNA", length = 13)
	public String getCTRNINNA() { return CTRNINNA; }
	public void setCTRNINNA(String val) { CTRNINNA = val; }
	
	@Column (name = "CTRNKPPA", length = 9)
	public String getCTRNKPPA() { return CTRNKPPA; }
	public void setCTRNKPPA(String val) { CTRNKPPA = val; }
	
	@Column (name = "CTRNDWAY", length = 1)
	public String getCTRNDWAY() { return CTRNDWAY; }
	public void setCTRNDWAY(String val) { CTRNDWAY = val; }

	@Column (name = "CTRNTEXT4", length = 64)
	public String getCTRNTEXT4() { return CTRNTEXT4; }
	public void setCTRNTEXT4(String val) { CTRNTEXT4 = val; }

	@Column (name = "ITRNSOP", length = 3)
	public Long getITRNSOP() { return ITRNSOP; }
	public void setITRNSOP(Long val) { ITRNSOP = val; }
	
	@Column (name = "CTRNCLIENT_NAME", length = 300)
	public String getCTRNCLIENT_NAME() { return CTRNCLIENT_NAME; }
	public void setCTRNCLIENT_NAME(String val) { CTRNCLIENT_NAME = val; }
	
	@Column (name = "CTRNCLIENT_INN", length = 13)
	public String getCTRNCLIENT_INN() { return CTRNCLIENT_INN; }
	public void setCTRNCLIENT_INN(String val) { CTRNCLIENT_INN = val; }

	@Column (name = "CTRNCLIENT_KPP", length = 9)
	public String getCTRNCLIENT_KPP() { return CTRNCLIENT_KPP; }
	public void setCTRNCLIENT_KPP(String val) { CTRNCLIENT_KPP = val; }

	@Column (name = "CPAY_BIC", length = 11)
	public String getCPAY_BIC() { return CPAY_BIC; }
	public void setCPAY_BIC(String val) { CPAY_BIC = val; }
	
	@Column (name = "CPAY_ACC", length = 35)
	public String getCPAY_ACC() { return CPAY_ACC; }
	public void setCPAY_ACC(String val) { CPAY_ACC = val; }
	
	@Column (name = "CPAY_NAME", length = 300)
	public String getCPAY_NAME() { return CPAY_NAME; }
	public void setCPAY_NAME(String val) { CPAY_NAME = val; }
	
	@Column (name = "CPAY_INN", length = 13)
	public String getCPAY_INN() { return CPAY_INN; }
	public void setCPAY_INN(String val) { CPAY_INN = val; }
	
	@Column (name = "CPAY_KPP", length = 9)
	public String getCPAY_KPP() { return CPAY_KPP; }
	public void setCPAY_KPP(String val) { CPAY_KPP = val; }
	
	@Column (name = "CREC_BIC", length = 11)
	public String getCREC_BIC() { return CREC_BIC; }
	public void setCREC_BIC(String val) { CREC_BIC = val; }
	
	@Column (name = "CREC_ACC", length = 35)
	public String getCREC_ACC() { return CREC_ACC; }
	public void setCREC_ACC(String val) { CREC_ACC = val; }
	
	@Column (name = "CREC_NAME", length = 300)
	public String getCREC_NAME() { return CREC_NAME; }
	public void setCREC_NAME(String val) { CREC_NAME = val; }
	
	@Column (name = "CREC_INN", length = 13)
	public String getCREC_INN() { return CREC_INN; }
	public void setCREC_INN(String val) { CREC_INN = val; }
	
	@Column (name = "CREC_KPP", length = 9)
	public String getCREC_KPP() { return CREC_KPP; }
	public void setCREC_KPP(String val) { CREC_KPP = val; }

	@Column (name = "IDSMR", nullable = false, length = 3)
	public String getIDSMR() { return IDSMR; }
	public void setIDSMR(String val) { IDSMR = val; }

	@Column (name = "CD2PUNIQUENUM", length = 30)
	public String getCD2PUNIQUENUM() { return CD2PUNIQUENUM; }
	public void setCD2PUNIQUENUM(String val) { CD2PUNIQUENUM = val; }
	
	@Column (name = "CD2PEDNO", length = 14)
	public String getCD2PEDNO() { return CD2PEDNO; }
	public void setCD2PEDNO(String val) { CD2PEDNO = val; }
	
	@Column (name = "CD2PSTATECODE", length = 2)
	public String getCD2PSTATECODE() { return CD2PSTATECODE; }
	public void setCD2PSTATECODE(String val) { CD2PSTATECODE = val; }
	
	@Column (name = "ID2PSETPORTIONNUM", length = 38)
	public Long getID2PSETPORTIONNUM() { return ID2PSETPORTIONNUM; }
	public void setID2PSETPORTIONNUM(Long val) { ID2PSETPORTIONNUM = val; }
	
	@Column (name = "IPOTPORTION", length = 6)
	public Long getIPOTPORTION() { return IPOTPORTION; }
	public void setIPOTPORTION(Long val) { IPOTPORTION = val; }
	
	// DPOTDEBARKAT has no nullable flag, so it maps to a nullable date column. A row without a
	// value reads as null.
	@Column (name = "DPOTDEBARKAT")
	public LocalDate getDPOTDEBARKAT() { return DPOTDEBARKAT; }
	public void setDPOTDEBARKAT(LocalDate val) { DPOTDEBARKAT = val; }
	
	
	// @Transient stops this computed getter from being mapped as a column under property access.
	// It returns the first key part, which marking uses as its first id.
	@Override @Transient
	public Long getMarkLongID1()
	{
		return getITRNNUM ();
	}
	
	// This getter is also @Transient. It returns the second key part, so the mark id is the same
	// pair as the entity key.
	@Override @Transient
	public Long getMarkLongID2()
	{
		return getITRNANUM ();
	}

	// This override only delegates to the superclass. The mark state is kept entirely by
	// ID2Markable.
	@Override
	public boolean isMark() 
	{
		return super.isMark ();
	}


	// @Transient keeps this derived text out of the mapping. The result is built by PDocUtl from
	// the document number, document date and sum.
	@Override @Transient
	public String getSimpleDocInfo()
	{
		// ITRNDOCNUM and DTRNDOC are nullable columns, so rows without them pass nulls here;
		// MTRNSUM is non-nullable.
		return PDocUtl.getSimpleDocInfo (getITRNDOCNUM (), getDTRNDOC (), getMTRNSUM ());
	}

	// This field is declared after the mapped properties and is excluded through @Transient on its
	// getter. Whatever a caller sets here is lost when the row is reloaded.
	private String ColorPayAcc;
	
	@Transient
	public String getColorPayAcc() {
		return ColorPayAcc;
	}

	// A plain setter with no mapping. The value stays only in this instance and is not copied into
	// any DSS column.
	public void setColorPayAcc(String ColorPayAcc) {
		this.ColorPayAcc = ColorPayAcc;
	}
	
}
