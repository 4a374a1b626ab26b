/*
 * Maps rows of the view V_XPDOC_PART_CURRENT, left-joined to TRN_DEPT_INFO, to a JPA entity keyed
 * by ITRNNUM and ITRNANUM and registered under the entity name PTrnPartlyEdit rather than its
 * class name. As in PDvc, the mappings sit on the getters, each setter stores its value unchecked,
 * a HashMap carries extra named values through IDeptInfoTable, and getSimpleDocInfo builds a
 * summary from document number, date and currency amount. It does not extend ID2Markable, so it
 * exposes no mark keys.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.fxpdoc.control.IDeptInfoTable;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Queries must name this entity PTrnPartlyEdit. Because the table text is a LEFT JOIN on iNum =
 * iTrnNum and iANum = iTrnANum, a view row is still returned when TRN_DEPT_INFO has no matching
 * pair.
 */
@Entity(name = "ru.dorrara.fxpdoc.vctrl.PTrnPartlyEdit")
@Table(name = "V_XPDOC_PART_CURRENT LEFT JOIN TRN_DEPT_INFO ON (iNum = iTrnNum AND iANum = iTrnANum)")
public class PTrnPartly implements IDeptInfoTable, IPojoSimpleDocInfo, Serializable {

    /**
     * Fixed stream version for Java serialization; changing it breaks reading of previously
     * serialized instances.
     */
    private static final long serialVersionUID = 7102021121407L;

    private Long ITRNNUM, ITRNANUM, ITRNBATNUM, ITRNTYPE; 
    private String CPAY_INN, CPAY_KPP, CPAY_NAME, CREC_NAME, CREC_INN, CREC_KPP, CTRNDWAY, CTRNPURP; 
    private LocalDate DTRNDOC;
    private BigDecimal MTRNSUM;
    private Long ITRNPRIORITY, ITRNDOCNUM;

    public PTrnPartly() {
    }

    /**
     * With ITRNANUM this forms the row key; both columns are declared non-null.
     */
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        return ITRNNUM;
    }

    public void setITRNNUM(Long val) {
        this.ITRNNUM = val;
    }

    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        return ITRNANUM;
    }

    public void setITRNANUM(Long val) {
        this.ITRNANUM = val;
    }

    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    public void setITRNTYPE(Long val) {
        this.ITRNTYPE = val;
    }

    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC() {
        return DTRNDOC;
    }

    public void setDTRNDOC(LocalDate val) {
        this.DTRNDOC = val;
    }

    /**
     * The amount passed to PDocUtl by getSimpleDocInfo.
     */
    @Column(name = "MTRNSUM", nullable = false, length = 16)  //сумма в валюте
    public BigDecimal getMTRNSUM() {
        return MTRNSUM;
    }

    public void setMTRNSUM(BigDecimal val) {
        this.MTRNSUM = val;
    }

   @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() {
        return ITRNDOCNUM;
    }

    public void setITRNDOCNUM(Long val) {
        this.ITRNDOCNUM = val;
    }

    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM() {
        return ITRNBATNUM;
    }

    public void setITRNBATNUM(Long val) {
        this.ITRNBATNUM = val;
    }

    @Column(name = "CPAY_INN", length = 13)
    public String getCPAY_INN() {
        return CPAY_INN;
    }

    public void setCPAY_INN(String val) {
        this.CPAY_INN = val;
    }

    @Column(name = "CPAY_KPP", length = 9)
    public String getCPAY_KPP() {
        return CPAY_KPP;
    }

    public void setCPAY_KPP(String val) {
        this.CPAY_KPP = val;
    }

    @Column(name = "CPAY_NAME", length = 300)
    public String getCPAY_NAME() {
        return CPAY_NAME;
    }

    public void setCPAY_NAME(String val) {
        this.CPAY_NAME = val;
    }

    @Column(name = "CREC_NAME", length = 300)
    public String getCREC_NAME() {
        return CREC_NAME;
    }

    public void setCREC_NAME(String val) {
        this.CREC_NAME = val;
    }

    @Column(name = "CREC_INN", length = 13)
    public String getCREC_INN() {
        return CREC_INN;
    }

    public void setCREC_INN(String val) {
        this.CREC_INN = val;
    }

    @Column(name = "CREC_KPP", length = 9)
    public String getCREC_KPP() {
        return CREC_KPP;
    }

    public void setCREC_KPP(String val) {
        this.CREC_KPP = val;
    }

    @Column(name = "ITRNPRIORITY", length = 1)
    public Long getITRNPRIORITY() {
        return ITRNPRIORITY;
    }

    public void setITRNPRIORITY(Long val) {
        this.ITRNPRIORITY = val;
    }

    @Column(name = "CTRNDWAY", length = 1)
    public String getCTRNDWAY() {
        return CTRNDWAY;
    }

    public void setCTRNDWAY(String val) {
        this.CTRNDWAY = val;
    }

    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP() {
        return CTRNPURP;
    }

    public void setCTRNPURP(String val) {
        this.CTRNPURP = val;
    }

    //расширения
    private final HashMap<String, Object> map = new HashMap<>();

    /**
     * The map is filled only by setDeptInfoColumn, not by the joined TRN_DEPT_INFO columns, so an
     * unset name returns null; a mismatched expected type fails with ClassCastException at the
     * caller.
     */
    @Override
    public <T> T getDeptInfoColumn(String name) {
        return (T) map.get(name);
    }

    @Override
    public void setDeptInfoColumn(String name, Object value) {
        map.put(name, value);
    }

    /**
     * Delegates to PDocUtl with document number, document date and currency amount, the same
     * inputs PDvc uses.
     */
    @Transient
    @Override
    public String getSimpleDocInfo() {
        return PDocUtl.getSimpleDocInfo(getITRNDOCNUM(), getDTRNDOC(), getMTRNSUM());
    }
 
}
