/*
 * Result row of a native query that lists the distinct accounts found in trc_payacc for trc rows
 * whose ctrcaccd and ctrccur equal the :acc and :cur parameters, each with its name from
 * acc_info.Get_AccName. Both parameters must be bound before the query runs.
 */
package ru.dorrara.fxpdoc.card;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

import ru.dorrara.bicomp.util.AccountId;

@Entity(name = "ru.dorrara.fxpdoc.card.PPayAcc")
@NamedNativeQuery(
        name = "ru.dorrara.fxpdoc.card.PPayAcc",
        query = "select CACC, CCUR, IDSMR, CAST (acc_info.Get_AccName (CACC, CCUR, IDSMR) AS VARCHAR2 (~2000~)) as caccname from "
                + "(select distinct CACC, CCUR, a.IDSMR from trc_payacc a, trc where iNum = itrcnum and  iANum = itrcAnum and ctrcaccd = :acc and ctrccur = :cur) PayAcc"
        )

public class PPayAcc implements Serializable {

    private static final long serialVersionUID = 1L;

    private java.lang.String cACC;

    private java.lang.String cCUR;

    private java.lang.String iDSMR;

    private java.lang.String cACCNAME;

    /**
     * The key is the triple CACC, CCUR, IDSMR, which the query's distinct keeps unique per result.
     */
    @Id
    @Column(name = "CACC", nullable = false, length = 25)
    public java.lang.String getCACC() {
        return cACC;
    }

    public void setCACC(java.lang.String cACC) {
        this.cACC = cACC;
    }

    @Id
    @Column(name = "CCUR", length = 3)
    public java.lang.String getCCUR() {
        return cCUR;
    }

    public void setCCUR(java.lang.String cCUR) {
        this.cCUR = cCUR;
    }

    @Id
    @Column(name = "IDSMR", length = 3)
    public java.lang.String getIDSMR() {
        return iDSMR;
    }

    public void setIDSMR(java.lang.String iDSMR) {
        this.iDSMR = iDSMR;
    }

    @Column(name = "CACCNAME", length = 2000)
    public java.lang.String getCACCNAME() {
        return cACCNAME;
    }

    public void setCACCNAME(java.lang.String cACCNAME) {
        this.cACCNAME = cACCNAME;
    }

    /**
     * Wraps the three key values in an AccountId, passing them in the order account, currency,
     * IDSMR.
     */
    public AccountId toAccountId() {
    		return new AccountId (getCACC(), getCCUR(), getIDSMR());
    }
}
