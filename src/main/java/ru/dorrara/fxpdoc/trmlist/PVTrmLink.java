/*
 * Maps rows of the V_TRM_LINK view, each tying the record given by ID_TRM to an entry identified
 * by the ITRNNUM and ITRNANUM pair, together with that entry's date, document number and further
 * string and amount columns. @Id sits on the getters of ITRNNUM and ITRNANUM, so the mapping uses
 * property access and those two columns form the key while ID_TRM is an ordinary column. Instances
 * are read-and-show data here; no method computes anything.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.trmlist.PVTrmLink")
@Table(name = "V_TRM_LINK")
@PrimaryKeyJoinColumn(name = "ID_TRM", referencedColumnName = "ID")
public class PVTrmLink
        implements Serializable {
    private static final long serialVersionUID = 13052022103457L;

    private Long        ID_TRM;
    private Long        ITRNNUM;
    private Long        ITRNANUM;
    private LocalDate   DTRNTRAN_T;
    private Long        ITRNDOCNUM;
    private String      CTRNACCD;
    private String      CTRNCUR;
    private BigDecimal  MTRNSUM;
    private String      CTRNACCC;
    private String      CTRNCURC;
    private BigDecimal  MTRNSUMC;
    private BigDecimal  MTRNRSUM;
    private String      CTRNPURP;
    private String      CTRNVO;

    /**
     * Not null, so every row names a record ID.
     */
    @Column(name = "ID_TRM", nullable = false, length = 38)
    public Long getID_TRM() {
        return ID_TRM;
    }

    public void setID_TRM(Long ID_TRM) {
        this.ID_TRM = ID_TRM;
    }

    /**
     * First of the two key columns; an instance is identified only when both ITRNNUM and ITRNANUM
     * are set.
     */
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        return ITRNNUM;
    }

    public void setITRNNUM(Long ITRNNUM) {
        this.ITRNNUM = ITRNNUM;
    }

    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        return ITRNANUM;
    }

    public void setITRNANUM(Long ITRNANUM) {
        this.ITRNANUM = ITRNANUM;
    }

    /**
     * The date and ITRNDOCNUM may be null, while the string and amount columns from CTRNACCD
     * through MTRNRSUM are declared not null.
     */
    @Column(name = "DTRNTRAN_T")
    public LocalDate getDTRNTRAN_T() {
        return DTRNTRAN_T;
    }

    public void setDTRNTRAN_T(LocalDate DTRNTRAN_T) {
        this.DTRNTRAN_T = DTRNTRAN_T;
    }

    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() {
        return ITRNDOCNUM;
    }

    public void setITRNDOCNUM(Long ITRNDOCNUM) {
        this.ITRNDOCNUM = ITRNDOCNUM;
    }

    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD() {
        return CTRNACCD;
    }

    public void setCTRNACCD(String CTRNACCD) {
        this.CTRNACCD = CTRNACCD;
    }

    @Column(name = "CTRNCUR", nullable = false, length = 3)
    public String getCTRNCUR() {
        return CTRNCUR;
    }

    public void setCTRNCUR(String CTRNCUR) {
        this.CTRNCUR = CTRNCUR;
    }

    /**
     * MTRNSUM, MTRNSUMC and MTRNRSUM are BigDecimal, so comparisons should use compareTo, because
     * equals also compares scale and treats 1.0 and 1.00 as different.
     */
    @Column(name = "MTRNSUM", nullable = false, length = 16)
    public BigDecimal getMTRNSUM() {
        return MTRNSUM;
    }

    public void setMTRNSUM(BigDecimal MTRNSUM) {
        this.MTRNSUM = MTRNSUM;
    }

    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC() {
        return CTRNACCC;
    }

    public void setCTRNACCC(String CTRNACCC) {
        this.CTRNACCC = CTRNACCC;
    }

    @Column(name = "CTRNCURC", nullable = false, length = 3)
    public String getCTRNCURC() {
        return CTRNCURC;
    }

    public void setCTRNCURC(String CTRNCURC) {
        this.CTRNCURC = CTRNCURC;
    }

    @Column(name = "MTRNSUMC", nullable = false, length = 16)
    public BigDecimal getMTRNSUMC() {
        return MTRNSUMC;
    }

    public void setMTRNSUMC(BigDecimal MTRNSUMC){
        this.MTRNSUMC = MTRNSUMC;
    }

    @Column(name = "MTRNRSUM", nullable = false, length = 16)
    public BigDecimal getMTRNRSUM() {
        return MTRNRSUM;
    }

    public void setMTRNRSUM(BigDecimal MTRNRSUM) {
        this.MTRNRSUM = MTRNRSUM;
    }

    /**
     * Optional, up to 1024 characters, the same width as CTRMPURP in PTrm.
     */
    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP() {
        return CTRNPURP;
    }

    public void setCTRNPURP(String CTRNPURP) {
        this.CTRNPURP = CTRNPURP;
    }

    /**
     * Optional, at most 2 characters.
     */
    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO() {
        return CTRNVO;
    }

    public void setCTRNVO(String CTRNVO){
        this.CTRNVO = CTRNVO;
    }

}
