/*
 * Maps one row of the V_XTRM view as a JPA entity that the list screen shows, marks and prints.
 * The @Id sits on getID, so mapping uses property access: the annotated getters, not the fields,
 * define the columns, and each setter must stay paired with its getter for the provider to fill
 * the object. Three further getters are @Transient and derive values from mapped columns: the mark
 * identifier from ID, the print type from ITRMTYPE, and a short text from ITRMDOCNUM and
 * DTRMCREATE. In the create flow a PTrm is first built with only its ID and then reread from the
 * database to fill the rest.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fxpdoc.kostrep.IDistinctMarkedPrintType;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;

/**
 * The entity name is the fully qualified class name, so JPQL must refer to it by that name and not
 * by PTrm.
 */
@Entity(name = "ru.dorrara.fxpdoc.trmlist.PTrm")
@Table(name = "V_XTRM")
public class PTrm
        extends IDMarkable
        implements IDistinctMarkedPrintType, IPojoSimpleDocInfo, Serializable {
    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 12052022144927L;
    /**
     * Backing fields for the mapped getters below; under property access the provider reads and
     * writes them only through the getters and setters.
     */
    private Long        ID;
    private String      CTRMIDOPEN;
    private LocalDate   DTRMCREATE;
    private Long        ITRMTYPE;
    private Long        ITRMBATNUM;
    private Long        ITRMDOCNUM;
    private String      CTRMACCD;
    private String      CTRMCUR;
    private String      CTRMACCC;
    private String      CTRMCURC;
    private BigDecimal  MTRMSUM;
    private BigDecimal  MTRMSUMC;
    private BigDecimal  MTRMRSUM;
    private String      CTRMCLIENT_NAME;
    private String      CTRMOWNA;
    private String      CTRMVO;
    private String      CTRMPURP;
    private Long        ITRMANNEXDOC;
    private Long        ITRMANNEXLEAF;
    private Long        IDTYPE;
    private Long        ITRMPRIORITY;

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    /**
     * Declared not null, like ID, DTRMCREATE, ITRMTYPE and MTRMRSUM; every other column here may
     * be null.
     */
    @Column(name = "CTRMIDOPEN", nullable = false, length = 30)
    public String getCTRMIDOPEN() {
        return CTRMIDOPEN;
    }

    public void setCTRMIDOPEN(String CTRMIDOPEN) {
        this.CTRMIDOPEN = CTRMIDOPEN;
    }

    @Column(name = "DTRMCREATE", nullable = false)
    public LocalDate getDTRMCREATE() {
        return DTRMCREATE;
    }

    public void setDTRMCREATE(LocalDate DTRMCREATE) {
        this.DTRMCREATE = DTRMCREATE;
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

    @Column(name = "MTRMRSUM", nullable = false, length = 16)
    public BigDecimal getMTRMRSUM() {
        return MTRMRSUM;
    }

    public void setMTRMRSUM(BigDecimal MTRMRSUM) {
        this.MTRMRSUM = MTRMRSUM;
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

    @Column(name = "IDTYPE", length = 38)
    public Long getIDTYPE() {
        return IDTYPE;
    }

    public void setIDTYPE(Long IDTYPE) {
        this.IDTYPE = IDTYPE;
    }

    @Column(name = "ITRMPRIORITY", length = 1)
    public Long getITRMPRIORITY() {
        return ITRMPRIORITY;
    }

    public void setITRMPRIORITY(Long ITRMPRIORITY) {
        this.ITRMPRIORITY = ITRMPRIORITY;
    }

    /**
     * Marked transient so property access does not try to map it as a column; it hands back the
     * primary key, so it is null until setID has been called.
     */
    @Transient
    public Long getMarkLongID() {
        return getID();
    }

    @ProxyFor(columnName = "ITRMTYPE")
    @Transient
    @Override
    public Long getPrintType() {
        return getITRMTYPE();
    }

    /**
     * Looks up the SimpleDocInfo pattern in the resource bundle for PTrm and formats it with the
     * document number as the first argument and the creation date as the second, so the pattern's
     * placeholders must expect them in that order. A missing key makes getString throw
     * MissingResourceException. Used by the create handler to show the new row in its yes/no
     * prompt, which is why that row must be reread from the database first.
     */
    @Transient
    @Override
    public String getSimpleDocInfo() {
        return String.format(
                AbstractBaseController.getResourceBundle(PTrm.class).getString("SimpleDocInfo"),
                getITRMDOCNUM(), getDTRMCREATE());
    }
}
