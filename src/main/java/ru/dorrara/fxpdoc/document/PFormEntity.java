/*
 * Extends PTrcBase with form fields: a third text line, the base write-off number, annex document
 * and leaf numbers, and content. It also links an exchange rate, recipient and payer internal
 * correspondents, an external correspondent and department info. Every property is a plain field
 * with a getter and setter, and no logic connects them. The related objects are each mapped
 * one-to-one under their own column name. Recipient and payer share a type but are separate
 * references.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.fxpdoc.control.PDeptInfo;
import ru.dorrara.fxpdoc.control.PExchangeRate;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;

/**
 * The entity has no explicit name, so JPA uses the unqualified class name PFormEntity.
 */
@Entity
public class PFormEntity extends PTrcBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Free text stored in column CTRCTEXT3.
     */
    private String CTRCTEXT3;
    private Long ITRCWRITEOFF; // Номер базового списания
    private Long ITRCANNEXDOC; // Номер приложения
    private Long ITRCANNEXLEAF; // Номер листа приложения
    private String CTRCCONTENT;     // Содержание
    private PExchangeRate rate;        // Курс
    private PInternCorrespondent Recip;            // Получатель
    private PInternCorrespondent Payer;            // Плательщик
    private PExternCorrespondent Corr;            // Корреспондент
    private PDeptInfo DeptInfo;

    @Column(name = "CTRCTEXT3")
    public String getCTRCTEXT3() {
        return this.CTRCTEXT3;
    }

    public void setCTRCTEXT3(String ctrctext3) {
        this.CTRCTEXT3 = ctrctext3;
    }

    /**
     * The base write-off number is the key declared in this class.
     */
    @Id
    @Column(name = "ITRCWRITEOFF")
    public Long getITRCWRITEOFF() {
        return this.ITRCWRITEOFF;
    }

    public void setITRCWRITEOFF(Long itrcwriteoff) {
        this.ITRCWRITEOFF = itrcwriteoff;
    }

    @Column(name = "ITRCANNEXDOC")
    public Long getITRCANNEXDOC() {
        return this.ITRCANNEXDOC;
    }

    public void setITRCANNEXDOC(Long itrcannexdoc) {
        this.ITRCANNEXDOC = itrcannexdoc;
    }

    @Column(name = "ITRCANNEXLEAF")
    public Long getITRCANNEXLEAF() {
        return this.ITRCANNEXLEAF;
    }

    public void setITRCANNEXLEAF(Long itrcannexleaf) {
        this.ITRCANNEXLEAF = itrcannexleaf;
    }

    @Column(name = "CTRCCONTENT")
    public String getCTRCCONTENT() {
        return this.CTRCCONTENT;
    }

    public void setCTRCCONTENT(String ctrccontent) {
        this.CTRCCONTENT = ctrccontent;
    }

    /**
     * The rate is linked one-to-one under column Rate. A null value leaves the form without a
     * rate.
     */
    @OneToOne
    @Column(name = "Rate")
    public PExchangeRate getRate() {
        return this.rate;
    }

    public void setRate(PExchangeRate exchangeRate) {
        this.rate = exchangeRate;
    }

    /**
     * Recipient and payer below are mapped the same way, each to its own column.
     */
    @OneToOne
    @Column(name = "Recip")
    public PInternCorrespondent getRecip() {
        return this.Recip;
    }

    public void setRecip(PInternCorrespondent recip) {
        this.Recip = recip;
    }

    @OneToOne
    @Column(name = "Payer")
    public PInternCorrespondent getPayer() {
        return this.Payer;
    }

    public void setPayer(PInternCorrespondent payer) {
        Payer = payer;
    }

    @OneToOne
    @Column(name = "Corr")
    public PExternCorrespondent getCorr() {
        return this.Corr;
    }

    public void setCorr(PExternCorrespondent corr) {
        this.Corr = corr;
    }

    /**
     * Department info is linked one-to-one under column DeptInfo.
     */
    @OneToOne
    @Column(name = "DeptInfo")
    public PDeptInfo getDeptInfo() {
        return this.DeptInfo;
    }

    public void setDeptInfo(PDeptInfo deptInfo) {
        this.DeptInfo = deptInfo;
    }

}
