/*
 * Holds the editable form of a record: in the create flow a call named initTrmEntity, run through
 * ParamMap, supplies a PTrmEntity, the edit dialog works on it, and only its ID is then copied
 * into a new PTrm row. It shares most columns with PTrm but has DTRMDOC where PTrm has DTRMCREATE,
 * lacks CTRMIDOPEN, MTRMRSUM and IDTYPE, and adds the TrmAttr list of PTrnAttr. The @Id on getID
 * selects property access, so the getters define the mapping; with no @Table, the default table
 * name is taken from the entity name.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import ru.dorrara.bicomp.table.PTrnAttr;

/**
 * Fully qualified entity name; JPQL must use it rather than PTrmEntity.
 */
@Entity(name = "ru.dorrara.fxpdoc.trmlist.PTrmEntity")
public class PTrmEntity implements Serializable {
    /**
     * Same fixed value as PTrm; the two classes serialize independently, so the match has no
     * effect between them.
     */
    private static final long serialVersionUID = 12052022144927L;
    private Long        ID;
    private LocalDate   DTRMDOC;
    private Long        ITRMTYPE;
    private Long        ITRMBATNUM;
    private Long        ITRMDOCNUM;
    private String      CTRMACCD;
    private String      CTRMCUR;
    private String      CTRMACCC;
    private String      CTRMCURC;
    private String      CTRMCLIENT_NAME;
    private String      CTRMOWNA;
    private String      CTRMVO;
    private String      CTRMPURP;
    private Long        ITRMANNEXDOC;
    private Long        ITRMANNEXLEAF;
    private Long        ITRMPRIORITY;
    private BigDecimal  MTRMSUM;
    private BigDecimal  MTRMSUMC;

    /**
     * Attribute rows for this record, mapped to PTrnAttr through getTrmAttr; the field is null
     * until set or loaded.
     */
    private List<PTrnAttr> TrmAttr;

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }


    /**
     * Not null, as are ID and ITRMTYPE; every other scalar column may be null.
     */
    @Column(name = "DTRMDOC", nullable = false)
    public LocalDate getDTRMDOC() {
        return DTRMDOC;
    }

    public void setDTRMDOC(LocalDate DTRMDOC) {
        this.DTRMDOC = DTRMDOC;
    }

    @Column(name = "ITRMTYPE", nullable = false, length = 3)
    public Long getITRMTYPE() {
        return ITRMTYPE;
    }

    public void setITRMTYPE(Long ITRMTYPE) {
        this.ITRMTYPE = ITRMTYPE;
    }

    @Column(name = "ITRMBATNUM", length = 4)
    public Long getITRMBATNUM() {
        return ITRMBATNUM;
    }

    public void setITRMBATNUM(Long ITRMBATNUM) {
        this.ITRMBATNUM = ITRMBATNUM;
    }

    @Column(name = "ITRMDOCNUM", length = 16)
    public Long getITRMDOCNUM() {
        return ITRMDOCNUM;
    }

    public void setITRMDOCNUM(Long ITRMDOCNUM) {
        this.ITRMDOCNUM = ITRMDOCNUM;
    }

    @Column(name = "CTRMACCD", length = 25)
    public String getCTRMACCD() {
        return CTRMACCD;
    }

    public void setCTRMACCD(String CTRMACCD) {
        this.CTRMACCD = CTRMACCD;
    }

    @Column(name = "CTRMCUR", length = 3)
    public String getCTRMCUR() {
        return CTRMCUR;
    }

    public void setCTRMCUR(String CTRMCUR) {
        this.CTRMCUR = CTRMCUR;
    }

    @Column(name = "CTRMACCC", length = 25)
    public String getCTRMACCC() {
        return CTRMACCC;
    }

    public void setCTRMACCC(String CTRMACCC) {
        this.CTRMACCC = CTRMACCC;
    }

    @Column(name = "CTRMCURC", length = 3)
    public String getCTRMCURC() {
        return CTRMCURC;
    }

    public void setCTRMCURC(String CTRMCURC) {
        this.CTRMCURC = CTRMCURC;
    }

    @Column(name = "CTRMCLIENT_NAME", length = 300)
    public String getCTRMCLIENT_NAME() {
        return CTRMCLIENT_NAME;
    }

    public void setCTRMCLIENT_NAME(String CTRMCLIENT_NAME) {
        this.CTRMCLIENT_NAME = CTRMCLIENT_NAME;
    }

    @Column(name = "CTRMOWNA", length = 300)
    public String getCTRMOWNA() {
        return CTRMOWNA;
    }

    public void setCTRMOWNA(String CTRMOWNA) {
        this.CTRMOWNA = CTRMOWNA;
    }

    @Column(name = "CTRMVO", length = 3)
    public String getCTRMVO() {
        return CTRMVO;
    }

    public void setCTRMVO(String CTRMVO) {
        this.CTRMVO = CTRMVO;
    }

    @Column(name = "CTRMPURP", length = 1024)
    public String getCTRMPURP() {
        return CTRMPURP;
    }

    public void setCTRMPURP(String CTRMPURP) {
        this.CTRMPURP = CTRMPURP;
    }

    @Column(name = "ITRMANNEXDOC", length = 38)
    public Long getITRMANNEXDOC() {
        return ITRMANNEXDOC;
    }

    public void setITRMANNEXDOC(Long ITRMANNEXDOC) {
        this.ITRMANNEXDOC = ITRMANNEXDOC;
    }

    @Column(name = "ITRMANNEXLEAF", length = 38)
    public Long getITRMANNEXLEAF() {
        return ITRMANNEXLEAF;
    }

    public void setITRMANNEXLEAF(Long ITRMANNEXLEAF) {
        this.ITRMANNEXLEAF = ITRMANNEXLEAF;
    }

    @Column(name = "ITRMPRIORITY", length = 1)
    public Long getITRMPRIORITY() {
        return ITRMPRIORITY;
    }

    public void setITRMPRIORITY(Long ITRMPRIORITY) {
        this.ITRMPRIORITY = ITRMPRIORITY;
    }

    /**
     * One-to-many to PTrnAttr via targetEntity; the getter returns the stored list itself, so
     * callers that modify it change this entity's list directly.
     */
    @OneToMany(targetEntity = PTrnAttr.class)
    @Column(name = "TRM_ATTR")
    public List<PTrnAttr> getTrmAttr() {
        return TrmAttr;
    }

    /**
     * Keeps the given list reference without copying; null is accepted.
     */
    public void setTrmAttr(List<PTrnAttr> trmAttr) {
        TrmAttr = trmAttr;
    }

    /**
     * Declared after the attribute list; getter order has no effect on the column mapping.
     */
    @Column(name = "MTRMSUM", length = 16)
    public BigDecimal getMTRMSUM() {
        return MTRMSUM;
    }

    public void setMTRMSUM(BigDecimal MTRMSUM) {
        this.MTRMSUM = MTRMSUM;
    }

    @Column(name = "MTRMSUMC", length = 16)
    public BigDecimal getMTRMSUMC() {
        return MTRMSUMC;
    }

    public void setMTRMSUMC(BigDecimal MTRMSUMC) {
        this.MTRMSUMC = MTRMSUMC;
    }
}
