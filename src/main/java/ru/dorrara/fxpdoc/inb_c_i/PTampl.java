/*
 * Holds the column values of one TAMPL row as a JPA mapped superclass: it is not an entity itself,
 * so its mappings take effect only in entity subclasses, which inherit every column below along
 * with whatever PTamplBase adds. The column mappings are declared on the getters rather than on
 * the fields. The attached named native query, keyed by the class's full name, selects every TAMPL
 * column for rows whose ITAMPLTYPE is 1, 2 or 25. Each getter/setter pair only stores and returns
 * its value; no length, format or null check happens in this class.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.action.PTamplBase;

/**
 * Java bean класс для сущности TAMPL
 */
@MappedSuperclass
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.inb_c_i.PTampl", query = "select * from tampl where itampltype in (1,2,25)")
@Table(name = "TAMPL")
public class PTampl extends PTamplBase implements Serializable {
    /**
     * Fixed at 1, so Java serialization does not derive a version from the class shape; adding or
     * removing fields does not by itself make older serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String CTAMPLPAYNAME;
    private String CTAMPLPAYINN;
    private String CTAMPLRECNAME;
    private String CTAMPLRECINN;
    private String CTAMPLRECMFO;
    private String CTAMPLRECCORR;
    private String CTAMPLRECBANK;
    /**
     * The named native query filters on this column and returns only rows where it is 1, 2 or 25;
     * a row holding any other value is never returned by that query.
     */
    private Long ITAMPLTYPE;
    private Long ITAMPLSYBTYPE;
    private Long ITAMPLBATNUM;
    private Long ITAMPLPRIORITY;
    private String CTAMPLDWAY;
    private String CTAMPLPURP;
    /**
     * BigDecimal keeps the exact decimal digits and scale it was given, so for example 100.50
     * stays at two places instead of becoming a binary approximation.
     */
    private BigDecimal MTAMPLSUM;
    private Long ITAMPLSBCODE;
    private String CTAMPLCUR;
    private String CTAMPLVO;
    private String CTAMPLPAYACC;
    private String CTAMPLRECACC;
    private String CTAMPLCONDPAY;
    private String CTAMPLPAYKPP;
    private String CTAMPLRECKPP;
    private String CTAMPLCREATSTATUS;
    private String CTAMPLBUDCODE;
    private String CTAMPLOKATOCODE;
    private String CTAMPLNALPURP;
    private String CTAMPLNALPERIOD;
    private String CTAMPLNALDOCNUM;
    /**
     * Kept as text, not as a date type, so no parsing or format check happens here; the column
     * declares 10 characters, which these accessors do not enforce.
     */
    private String CTAMPLNALDOCDATE;
    private String CTAMPLNALTYPE;
    private String CTAMPLNALFLAG;

    /**
     * JPA creates entity instances through a no-argument constructor, so subclasses rely on this
     * one staying available.
     */
    public PTampl() {
        super();
    }

    /**
     * The length values are column metadata used when generating a schema; the setters neither
     * truncate nor reject longer strings, so an over-long value can only fail when the database
     * writes the row.
     */
    @Column(name = "CTAMPLPAYNAME", length = 300)
    public String getCTAMPLPAYNAME() {
        return CTAMPLPAYNAME;
    }

    public void setCTAMPLPAYNAME(String val) {
        CTAMPLPAYNAME = val;
    }

    @Column(name = "CTAMPLPAYINN", length = 13)
    public String getCTAMPLPAYINN() {
        return CTAMPLPAYINN;
    }

    public void setCTAMPLPAYINN(String val) {
        CTAMPLPAYINN = val;
    }

    @Column(name = "CTAMPLRECNAME", length = 300)
    public String getCTAMPLRECNAME() {
        return CTAMPLRECNAME;
    }

    public void setCTAMPLRECNAME(String val) {
        CTAMPLRECNAME = val;
    }

    @Column(name = "CTAMPLRECINN", length = 13)
    public String getCTAMPLRECINN() {
        return CTAMPLRECINN;
    }

    public void setCTAMPLRECINN(String val) {
        CTAMPLRECINN = val;
    }

    @Column(name = "CTAMPLRECMFO", length = 11)
    public String getCTAMPLRECMFO() {
        return CTAMPLRECMFO;
    }

    public void setCTAMPLRECMFO(String val) {
        CTAMPLRECMFO = val;
    }

    @Column(name = "CTAMPLRECCORR", length = 25)
    public String getCTAMPLRECCORR() {
        return CTAMPLRECCORR;
    }

    public void setCTAMPLRECCORR(String val) {
        CTAMPLRECCORR = val;
    }

    @Column(name = "CTAMPLRECBANK", length = 128)
    public String getCTAMPLRECBANK() {
        return CTAMPLRECBANK;
    }

    public void setCTAMPLRECBANK(String val) {
        CTAMPLRECBANK = val;
    }

    /**
     * Long rather than long, so an unset or NULL column value stays null instead of turning into
     * 0.
     */
    @Column(name = "ITAMPLTYPE", length = 3)
    public Long getITAMPLTYPE() {
        return ITAMPLTYPE;
    }

    public void setITAMPLTYPE(Long val) {
        ITAMPLTYPE = val;
    }

    @Column(name = "ITAMPLSYBTYPE", length = 3)
    public Long getITAMPLSYBTYPE() {
        return ITAMPLSYBTYPE;
    }

    public void setITAMPLSYBTYPE(Long val) {
        ITAMPLSYBTYPE = val;
    }

    @Column(name = "ITAMPLBATNUM", length = 4)
    public Long getITAMPLBATNUM() {
        return ITAMPLBATNUM;
    }

    public void setITAMPLBATNUM(Long val) {
        ITAMPLBATNUM = val;
    }

    @Column(name = "ITAMPLPRIORITY", length = 1)
    public Long getITAMPLPRIORITY() {
        return ITAMPLPRIORITY;
    }

    public void setITAMPLPRIORITY(Long val) {
        ITAMPLPRIORITY = val;
    }

    @Column(name = "CTAMPLDWAY", length = 1)
    public String getCTAMPLDWAY() {
        return CTAMPLDWAY;
    }

    public void setCTAMPLDWAY(String val) {
        CTAMPLDWAY = val;
    }

    @Column(name = "CTAMPLPURP", length = 1024)
    public String getCTAMPLPURP() {
        return CTAMPLPURP;
    }

    public void setCTAMPLPURP(String val) {
        CTAMPLPURP = val;
    }

    public void setMTAMPLSUM(BigDecimal val) {
        MTAMPLSUM = val;
    }

    @Column(name = "MTAMPLSUM", length = 16)
    public BigDecimal getMTAMPLSUM() {
        return MTAMPLSUM;
    }

    @Column(name = "ITAMPLSBCODE", length = 10)
    public Long getITAMPLSBCODE() {
        return ITAMPLSBCODE;
    }

    public void setITAMPLSBCODE(Long val) {
        ITAMPLSBCODE = val;
    }

    @Column(name = "CTAMPLCUR", length = 3)
    public String getCTAMPLCUR() {
        return CTAMPLCUR;
    }

    public void setCTAMPLCUR(String val) {
        CTAMPLCUR = val;
    }

    @Column(name = "CTAMPLVO", length = 2)
    public String getCTAMPLVO() {
        return CTAMPLVO;
    }

    public void setCTAMPLVO(String val) {
        CTAMPLVO = val;
    }

    @Column(name = "CTAMPLPAYACC", length = 25)
    public String getCTAMPLPAYACC() {
        return CTAMPLPAYACC;
    }

    public void setCTAMPLPAYACC(String val) {
        CTAMPLPAYACC = val;
    }

    @Column(name = "CTAMPLRECACC", length = 25)
    public String getCTAMPLRECACC() {
        return CTAMPLRECACC;
    }

    public void setCTAMPLRECACC(String val) {
        CTAMPLRECACC = val;
    }

    @Column(name = "CTAMPLCONDPAY", length = 1024)
    public String getCTAMPLCONDPAY() {
        return CTAMPLCONDPAY;
    }

    public void setCTAMPLCONDPAY(String val) {
        CTAMPLCONDPAY = val;
    }

    @Column(name = "CTAMPLPAYKPP", length = 9)
    public String getCTAMPLPAYKPP() {
        return CTAMPLPAYKPP;
    }

    public void setCTAMPLPAYKPP(String val) {
        CTAMPLPAYKPP = val;
    }

    @Column(name = "CTAMPLRECKPP", length = 9)
    public String getCTAMPLRECKPP() {
        return CTAMPLRECKPP;
    }

    public void setCTAMPLRECKPP(String val) {
        CTAMPLRECKPP = val;
    }

    @Column(name = "CTAMPLCREATSTATUS", length = 2)
    public String getCTAMPLCREATSTATUS() {
        return CTAMPLCREATSTATUS;
    }

    public void setCTAMPLCREATSTATUS(String val) {
        CTAMPLCREATSTATUS = val;
    }

    @Column(name = "CTAMPLBUDCODE", length = 20)
    public String getCTAMPLBUDCODE() {
        return CTAMPLBUDCODE;
    }

    public void setCTAMPLBUDCODE(String val) {
        CTAMPLBUDCODE = val;
    }

    @Column(name = "CTAMPLOKATOCODE", length = 11)
    public String getCTAMPLOKATOCODE() {
        return CTAMPLOKATOCODE;
    }

    public void setCTAMPLOKATOCODE(String val) {
        CTAMPLOKATOCODE = val;
    }

    @Column(name = "CTAMPLNALPURP", length = 2)
    public String getCTAMPLNALPURP() {
        return CTAMPLNALPURP;
    }

    public void setCTAMPLNALPURP(String val) {
        CTAMPLNALPURP = val;
    }

    @Column(name = "CTAMPLNALPERIOD", length = 10)
    public String getCTAMPLNALPERIOD() {
        return CTAMPLNALPERIOD;
    }

    public void setCTAMPLNALPERIOD(String val) {
        CTAMPLNALPERIOD = val;
    }

    @Column(name = "CTAMPLNALDOCNUM", length = 15)
    public String getCTAMPLNALDOCNUM() {
        return CTAMPLNALDOCNUM;
    }

    public void setCTAMPLNALDOCNUM(String val) {
        CTAMPLNALDOCNUM = val;
    }

    @Column(name = "CTAMPLNALDOCDATE", length = 10)
    public String getCTAMPLNALDOCDATE() {
        return CTAMPLNALDOCDATE;
    }

    public void setCTAMPLNALDOCDATE(String val) {
        CTAMPLNALDOCDATE = val;
    }

    @Column(name = "CTAMPLNALTYPE", length = 2)
    public String getCTAMPLNALTYPE() {
        return CTAMPLNALTYPE;
    }

    public void setCTAMPLNALTYPE(String val) {
        CTAMPLNALTYPE = val;
    }

    @Column(name = "CTAMPLNALFLAG", length = 1)
    public String getCTAMPLNALFLAG() {
        return CTAMPLNALFLAG;
    }

    public void setCTAMPLNALFLAG(String val) {
        CTAMPLNALFLAG = val;
    }

}
