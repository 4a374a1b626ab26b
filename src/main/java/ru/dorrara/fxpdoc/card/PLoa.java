/*
 * Maps one row of the LOA table as a markable entity keyed by ID_LOA. The mapping annotations sit
 * on the getters, so JPA reads and writes state through these accessor pairs rather than through
 * the fields directly. Setters store values without any checks, including for columns declared
 * nullable=false. getMarkLongID exposes the key to the IDMarkable base, and LOA2 rows link back to
 * this row through the same ID_LOA.
 */
package ru.dorrara.fxpdoc.card;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IDMarkable;

/**
 * The entity name is the fully qualified class name, which is the name JPQL queries must use; the
 * table is LOA.
 */
@Entity(name = "ru.dorrara.fxpdoc.card.PLoa")
@Table(name = "LOA")
public class PLoa extends IDMarkable implements Serializable {

	/**
	 * Fields mirror the LOA columns and stay null until loaded or set, including the non-nullable
	 * ones.
	 */
	private java.lang.Long iLOASession;
	private java.lang.String cLOACardNum;
	private java.lang.String iDSMR;
	private java.lang.String cLOACur;
	private java.lang.String cLOAAccB;
	private java.math.BigDecimal mLOAAccB_Rest;
	private java.lang.Long iLOACus;
	private java.lang.Long iLOADocCnt;
	private java.math.BigDecimal mLOATotal;
	private java.lang.String cLOAPrizn;
	private java.lang.Long iD_LOA;
	private java.math.BigDecimal mLOATotalWait;
	private java.lang.String cLOACardPresent;

	@Column(name = "ILOASESSION", nullable = false, length = 38)
	public java.lang.Long getILOASESSION() {
		return iLOASession;
	}

	public void setILOASESSION(java.lang.Long iLOASession) {
		this.iLOASession = iLOASession;
	}

	/**
	 * The card number is stored as a one-character string, not as a number.
	 */
	@Column(name = "CLOACARDNUM", nullable = false, length = 1)
	public java.lang.String getCLOACARDNUM() {
		return cLOACardNum;
	}

	public void setCLOACARDNUM(java.lang.String cLOACardNum) {
		this.cLOACardNum = cLOACardNum;
	}

	@Column(name = "CLOACUR", nullable = false, length = 3)
	public java.lang.String getCLOACUR() {
		return cLOACur;
	}

	public void setCLOACUR(java.lang.String cLOACur) {
		this.cLOACur = cLOACur;
	}

	@Column(name = "IDSMR", nullable = false, length = 3)
	public java.lang.String getIDSMR() {
		return iDSMR;
	}

	public void setIDSMR(java.lang.String iDSMR) {
		this.iDSMR = iDSMR;
	}
	
	@Column(name = "CLOAACCB", nullable = false, length = 25)
	public java.lang.String getCLOAACCB() {
		return cLOAAccB;
	}

	public void setCLOAACCB(java.lang.String cLOAAccB) {
		this.cLOAAccB = cLOAAccB;
	}

	/**
	 * This balance and the total and count columns below are nullable, so callers must expect a
	 * null value.
	 */
	@Column(name = "MLOAACCB_REST", length = 18)
	public java.math.BigDecimal getMLOAACCB_REST() {
		return mLOAAccB_Rest;
	}

	public void setMLOAACCB_REST(java.math.BigDecimal mLOAAccB_Rest) {
		this.mLOAAccB_Rest = mLOAAccB_Rest;
	}

	@Column(name = "ILOACUS", length = 12)
	public java.lang.Long getILOACUS() {
		return iLOACus;
	}

	public void setILOACUS(java.lang.Long iLOACus) {
		this.iLOACus = iLOACus;
	}

	@Column(name = "ILOADOCCNT", length = 4)
	public java.lang.Long getILOADOCCNT() {
		return iLOADocCnt;
	}

	public void setILOADOCCNT(java.lang.Long iLOADocCnt) {
		this.iLOADocCnt = iLOADocCnt;
	}

	@Column(name = "MLOATOTAL", length = 18)
	public java.math.BigDecimal getMLOATOTAL() {
		return mLOATotal;
	}

	public void setMLOATOTAL(java.math.BigDecimal mLOATotal) {
		this.mLOATotal = mLOATotal;
	}

	@Column(name = "CLOAPRIZN", length = 1)
	public java.lang.String getCLOAPRIZN() {
		return cLOAPrizn;
	}

	public void setCLOAPRIZN(java.lang.String cLOAPrizn) {
		this.cLOAPrizn = cLOAPrizn;
	}

	/**
	 * This is the primary key; getMarkLongID returns it, so marks follow this id.
	 */
	@Id
	@Column(name = "ID_LOA", nullable = false, length = 38)
	public java.lang.Long getID_LOA() {
		return iD_LOA;
	}

	public void setID_LOA(java.lang.Long iD_LOA) {
		this.iD_LOA = iD_LOA;
	}

	@Column(name = "MLOATOTALWAIT", length = 18)
	public java.math.BigDecimal getMLOATOTALWAIT() {
		return mLOATotalWait;
	}

	public void setMLOATOTALWAIT(java.math.BigDecimal mLOATotalWait) {
		this.mLOATotalWait = mLOATotalWait;
	}

	@Column(name = "CLOACARDPRESENT", length = 1)
	public java.lang.String getCLOACARDPRESENT() {
		return cLOACardPresent;
	}

	public void setCLOACARDPRESENT(java.lang.String cLOACardPresent) {
		this.cLOACardPresent = cLOACardPresent;
	}

    @Transient
    @Override
    public Long getMarkLongID() {
        return getID_LOA();
    }
}
