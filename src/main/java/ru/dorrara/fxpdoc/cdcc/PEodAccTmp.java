/*
 * Entity for EOD_ACC_TMP rows, each an account number with its currency and reporting date. CACC
 * and CCCY both carry @Id, so one account can appear once for each currency.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Счета, которые закрываются.
 */
@Entity(name = "ru.dorrara.fxpdoc.cdcc.PEodAccTmp")
@Table(name = "EOD_ACC_TMP")
public class PEodAccTmp implements Serializable {

    /**
     * A fixed serial version keeps serialized instances compatible while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 21052019151747L;

    /** Номер счета */
    private String CACC;
    /** ISO Кода валюты */
    private String CCCY;
    /** Дата отчетная */
    private LocalDate DDATE;

    @Id
    @Column(name = "CACC", nullable = false, length = 25)
    public String getCACC() {
        return CACC;
    }

    public void setCACC(String val) {
        this.CACC = val;
    }

    /**
     * Required code of exactly three characters or fewer.
     */
    @Id
    @Column(name = "CCCY", nullable = false, length = 3)
    public String getCCCY() {
        return CCCY;
    }

    public void setCCCY(String val) {
        this.CCCY = val;
    }

    /**
     * DDATE is outside the identifier, so each account and currency pair holds one date.
     */
    @Column(name = "DDATE", nullable = true)
    public LocalDate getDDATE() {
        return DDATE;
    }

    public void setDDATE(LocalDate val) {
        this.DDATE = val;
    }
}
