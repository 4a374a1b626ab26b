/*
 * Maps a LOA2 row keyed jointly by ID_LOA and the requested currency, so one LOA record can have
 * several LOA2 rows, one per currency. PLoaV's query joins these rows to LOA on ID_LOA and sums
 * their MLOAACCV_REST.
 */
package ru.dorrara.fxpdoc.card;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.card.PLoa2")
@Table(name = "LOA2")
public class PLoa2 implements Serializable {

	/**
	 * ID_LOA matches PLoa's primary key.
	 */
	private java.lang.Long iD_LOA;
	private java.lang.String cLOAReqCur;
	private java.lang.String cLOAACCV;
	private java.lang.String iDSMR;
	private java.math.BigDecimal mLOAAccV_REST;
	private java.math.BigDecimal mLOATotal;
	private java.math.BigDecimal mLOATotalWait;

	@Id
	@Column(name = "ID_LOA", nullable = false, length = 38)
	public java.lang.Long getID_LOA() {
		return iD_LOA;
	}

	public void setID_LOA(java.lang.Long iD_LOA) {
		this.iD_LOA = iD_LOA;
	}

	@Id
	@Column(name = "CLOAREQCUR", nullable = false, length = 3)
	public java.lang.String getCLOAREQCUR() {
		return cLOAReqCur;
	}

	public void setCLOAREQCUR(java.lang.String cLOAReqCur) {
		this.cLOAReqCur = cLOAReqCur;
	}

	/**
	 * The account is nullable, and PLoaV's query drops rows where it is null.
	 */
	@Column(name = "CLOAACCV", length = 25)
	public java.lang.String getCLOAACCV() {
		return cLOAACCV;
	}

	public void setCLOAACCV(java.lang.String cLOAACCV) {
		this.cLOAACCV = cLOAACCV;
	}

	@Column(name = "IDSMR", nullable = false, length = 3)
	public java.lang.String getIDSMR() {
		return iDSMR;
	}

	public void setIDSMR(java.lang.String iDSMR) {
		this.iDSMR = iDSMR;
	}

	/**
	 * This rest is the value PLoaV sums for each account group.
	 */
	@Column(name = "MLOAACCV_REST", length = 18)
	public java.math.BigDecimal getMLOAACCV_REST() {
		return mLOAAccV_REST;
	}

	public void setMLOAACCV_REST(java.math.BigDecimal mLOAAccV_REST) {
		this.mLOAAccV_REST = mLOAAccV_REST;
	}

	@Column(name = "MLOATOTAL", length = 18)
	public java.math.BigDecimal getMLOATOTAL() {
		return mLOATotal;
	}

	public void setMLOATOTAL(java.math.BigDecimal mLOATotal) {
		this.mLOATotal = mLOATotal;
	}

	@Column(name = "MLOATOTALWAIT", length = 18)
	public java.math.BigDecimal getMLOATOTALWAIT() {
		return mLOATotalWait;
	}

	public void setMLOATOTALWAIT(java.math.BigDecimal mLOATotalWait) {
		this.mLOATotalWait = mLOATotalWait;
	}
}
