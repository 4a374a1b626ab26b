/*
 * View entity filled by a native query that joins LOA2 to LOA on ID_LOA, keeps only LOA2 rows that
 * have an account, and groups them by session, card, account, currency and IDSMR. Each result row
 * carries the summed rest for its group and a customer number that acc_info.get_cusnum computes
 * from the account, currency and IDSMR. All five grouping columns are marked @Id, so JPA
 * identifies a row by that whole tuple. For example, two LOA2 rows with the same account and
 * currency in one session collapse into one PLoaV row whose rest is their sum.
 */
package ru.dorrara.fxpdoc.card;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.card.PLoaV")
@NamedNativeQuery(
		name = "ru.dorrara.fxpdoc.card.PLoaV",
		query = "select l.iLOASession, l.cLOACardNum, l2.cloaaccv, l2.cloareqcur, acc_info.get_cusnum (l2.cloaaccv, l2.cloareqcur, l2.idsmr) iloacus, "
				+ "sum (l2.mloaaccv_rest) mloaaccv_rest, l2.idsmr from loa2 l2, loa l where l2.id_loa = l.id_loa and l2.cloaaccv is not null "
				+ "group by l.iLOASession, l.cLOACardNum, l2.cloaaccv, l2.cloareqcur, l2.idsmr"
		)
public class PLoaV implements Serializable {

	private java.lang.Long iLOASession;
	private java.lang.String cLOACardNum;
	private java.lang.String iDSMR;
	private java.lang.String cLOAACCV;
	private java.lang.String cLOAReqCur;
	private java.lang.Long iLOACus;
	private java.math.BigDecimal mLOAAccV_REST;

	/**
	 * ILOASESSION together with the other grouping columns forms the id, since a session can produce several grouped rows.
	 */
	@Id
	@Column(name = "ILOASESSION", nullable = false, length = 38)
	public java.lang.Long getILOASESSION() {
		return iLOASession;
	}

	public void setILOASESSION(java.lang.Long iLOASession) {
		this.iLOASession = iLOASession;
	}

	@Id
	@Column(name = "CLOACARDNUM", nullable = false, length = 1)
	public java.lang.String getCLOACARDNUM() {
		return cLOACardNum;
	}

	public void setCLOACARDNUM(java.lang.String cLOACardNum) {
		this.cLOACardNum = cLOACardNum;
	}

	@Id
	@Column(name = "IDSMR", nullable = false, length = 3)
	public java.lang.String getIDSMR() {
		return iDSMR;
	}

	public void setIDSMR(java.lang.String iDSMR) {
		this.iDSMR = iDSMR;
	}

	/**
	 * This column is not marked nullable=false, yet the query's where clause excludes null
	 * accounts.
	 */
	@Id
	@Column(name = "CLOAACCV", length = 25)
	public java.lang.String getCLOAACCV() {
		return cLOAACCV;
	}

	public void setCLOAACCV(java.lang.String cLOAACCV) {
		this.cLOAACCV = cLOAACCV;
	}

    @Id
    @Column(name = "CLOAREQCUR", nullable = false, length = 3)
	public java.lang.String getCLOAREQCUR() {
		return cLOAReqCur;
	}

	public void setCLOAREQCUR(java.lang.String cLOAReqCur) {
		this.cLOAReqCur = cLOAReqCur;
	}


	// Номер клиента по счету
	@Column(name = "ILOACUS", length = 0)
	public java.lang.Long getILOACUS() {
		return iLOACus;
	}

	public void setILOACUS(java.lang.Long iLOACus) {
		this.iLOACus = iLOACus;
	}
	
		/**
		 * This is the sum of MLOAACCV_REST over the grouped LOA2 rows; it is null when every
		 * summed value is null, as SQL sum returns.
		 */
		@Column(name = "MLOAACCV_REST", length = 18)
	public java.math.BigDecimal getMLOAACCV_REST() {
		return mLOAAccV_REST;
	}

	public void setMLOAACCV_REST(java.math.BigDecimal mLOAAccV_REST) {
		this.mLOAAccV_REST = mLOAAccV_REST;
	}
}
