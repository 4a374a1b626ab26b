/*
 * Describes the fields of one posting that is being created or edited, mapped as a JPA entity
 * whose name is the class's full name, so queries must refer to it by that string. Two parallel
 * groups of properties, the CTRNACCD ones and the CTRNACCC ones, each hold an account with its
 * currency, SUM text, INN, BIC and name. Shared document data such as the type, numbers, dates,
 * amount and purpose sits alongside them. StornoMoHelper builds instances through the
 * PTrnDataObject factory. Like PTampl, it only stores values: the non-null and length rules exist
 * only as column metadata.
 */
package ru.dorrara.fxpdoc.inb_c_i;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.table.PTrnAttr;

/**
 * Поля для создания (редактирования) проводки
 */
@Entity(name = "ru.dorrara.fxpdoc.inb_c_i.PTrnEntity")
public class PTrnEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long         ITRNTYPE;
    private Long         ITRNSOP;       
    private Long         ITRNBATNUM;    
    private Long         ITRNDOCNUM;    
    private LocalDate      DTRNDOC;       
    private LocalDate      DTRNCREATE;    
    /**
     * CTRNACCD, CTRNACCC and their two currencies are declared non-null on their columns, but the
     * setters accept null. An unfilled side therefore passes through this class, and any rejection
     * comes from the provider or database at write time.
     */
    private String       CTRNACCD;
    private String       CTRNACCD_CUR;
    /**
     * Stored as a String, unlike the BigDecimal MTRNSUM; no code here keeps the two consistent.
     */
    private String       CTRNACCD_SUM;
    private String       CTRNACCD_INN;
    private String       CTRNACCD_BIC;
    private String       CTRNACCC;
    private String       CTRNACCC_CUR;
    private String       CTRNACCC_SUM;
    private String       CTRNACCC_INN;
    private String       CTRNACCC_BIC;
    private BigDecimal   MTRNSUM;
    private String       CTRNVO;        
    private String       CTRNPURP;      
    private String       CTRNACCD_NAME;
    private String       CTRNACCC_NAME;
    private Long         ITRNANNEXLEAF;
    private Long         ITRNANNEXDOC;

    private String       MTRNSUM_CUR;  // Currency code
    private BigDecimal   MTRNSUM_RATE; // Exchange rate

    /**
     * Both lists are held by reference: the setter keeps the caller's list and the getter returns
     * that same list, so a change made through either is visible to the other. Each list is null
     * until set.
     */
    private List<PTrnAttr> TrnAttr;     // Атрибуты
    private List<Pcg>      CatGrp;      // Группы
    private Long ICALLBACK;

    /**
     * These first six mappings give no length, so when a schema is generated their String columns
     * get the JPA default length of 255.
     */
    @Column(name = "ITRNANNEXLEAF")
    public Long getITRNANNEXLEAF() {
        return ITRNANNEXLEAF;
    }
    public void setITRNANNEXLEAF(Long ITRNANNEXLEAF) {
        this.ITRNANNEXLEAF = ITRNANNEXLEAF;
    }

    @Column(name = "ITRNANNEXDOC")
    public Long getITRNANNEXDOC() {
        return ITRNANNEXDOC;
    }
    public void setITRNANNEXDOC(Long ITRNANNEXDOC) {
        this.ITRNANNEXDOC = ITRNANNEXDOC;
    }

    @Column(name = "CTRNACCD_NAME")
    public String getCTRNACCD_NAME() {
        return CTRNACCD_NAME;
    }
    public void setCTRNACCD_NAME(String CTRNACCD_NAME) {
        this.CTRNACCD_NAME = CTRNACCD_NAME;
    }

    @Column(name = "CTRNACCC_NAME")
    public String getCTRNACCC_NAME() {
        return CTRNACCC_NAME;
    }
    public void setCTRNACCC_NAME(String CTRNACCC_NAME) {
        this.CTRNACCC_NAME = CTRNACCC_NAME;
    }

    @Column(name = "CTRNACCC_INN")
    public String getCTRNACCC_INN() {
        return CTRNACCC_INN;
    }
    public void setCTRNACCC_INN(String CTRNACCC_INN) {
        this.CTRNACCC_INN = CTRNACCC_INN;
    }

    @Column(name = "CTRNACCC_BIC")
    public String getCTRNACCC_BIC() {
        return CTRNACCC_BIC;
    }
    public void setCTRNACCC_BIC(String CTRNACCC_BIC) {
        this.CTRNACCC_BIC = CTRNACCC_BIC;
    }

    @Column(name = "CTRNACCD_INN")
    public String getCTRNACCD_INN() {
        return CTRNACCD_INN;
    }
    public void setCTRNACCD_INN(String CTRNACCD_INN) {
        this.CTRNACCD_INN = CTRNACCD_INN;
    }

    @Column(name = "CTRNACCD_BIC")
    public String getCTRNACCD_BIC() {
        return CTRNACCD_BIC;
    }
    public void setCTRNACCD_BIC(String CTRNACCD_BIC) {
        this.CTRNACCD_BIC = CTRNACCD_BIC;
    }

    @Id
    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() { return ITRNTYPE; }
    
    public void setITRNTYPE(Long val) { ITRNTYPE = val; }

    
    @Column(name = "ITRNSOP", length = 3)
    public Long getITRNSOP() { return ITRNSOP; }
    
    public void setITRNSOP(Long val) { ITRNSOP = val; }

    
    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM() { return ITRNBATNUM; }
    
    public void setITRNBATNUM(Long val) { ITRNBATNUM = val; }

    
    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() { return ITRNDOCNUM; }
    
    public void setITRNDOCNUM(Long val) { ITRNDOCNUM = val; }


    /**
     * LocalDate carries no time or zone, so only the calendar date is kept; null stays null.
     */
    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC() { return DTRNDOC; }

    public void setDTRNDOC(LocalDate val) { DTRNDOC = val; }


    @Column(name = "DTRNCREATE")
    public LocalDate getDTRNCREATE() { return DTRNCREATE; }

    public void setDTRNCREATE(LocalDate val) { DTRNCREATE = val; }

    @Column(name = "CTRNACCD_CUR", nullable = false, length = 3)
    public String getCTRNACCD_CUR() { return CTRNACCD_CUR; }

    public void setCTRNACCD_CUR(String val) { CTRNACCD_CUR = val; }

    @Column(name = "CTRNACCC_CUR", nullable = false, length = 3)
    public String getCTRNACCC_CUR() { return CTRNACCC_CUR; }

    public void setCTRNACCC_CUR(String val) { CTRNACCC_CUR = val; }

    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD() { return CTRNACCD; }
    
    public void setCTRNACCD(String val) { CTRNACCD = val; }

    @Column(name = "CTRNACCD_SUM", length = 25)
    public String getCTRNACCD_SUM() { return CTRNACCD_SUM; }
    
    public void setCTRNACCD_SUM(String val) { CTRNACCD_SUM = val; }

    @Column(name = "CTRNACCC_SUM", length = 25)
    public String getCTRNACCC_SUM() { return CTRNACCC_SUM; }

    public void setCTRNACCC_SUM(String val) { CTRNACCC_SUM = val; }

    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC() { return CTRNACCC; }
    
    public void setCTRNACCC(String val) { CTRNACCC = val; }

    
    /**
     * BigDecimal holds the amount exactly, for example 1500.75 with no binary rounding.
     */
    @Column(name = "MTRNSUM", nullable = false, length = 16)
    public BigDecimal getMTRNSUM() { return MTRNSUM; }

    public void setMTRNSUM(BigDecimal val) { MTRNSUM = val; }

    
    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO() { return CTRNVO; }
    
    public void setCTRNVO(String val) { CTRNVO = val; }

    
    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP() { return CTRNPURP; }
    
    public void setCTRNPURP(String val) { CTRNPURP = val; }

    
    @Column(name = "MTRNSUM_CUR", length = 3)
    public String getMTRNSUM_CUR() { return MTRNSUM_CUR; }
    
    public void setMTRNSUM_CUR(String val) { MTRNSUM_CUR = val; }

    
    @Column(name = "MTRNSUM_RATE", length = 3)
    public BigDecimal getMTRNSUM_RATE() { return MTRNSUM_RATE; }
    
    public void setMTRNSUM_RATE(BigDecimal val) { MTRNSUM_RATE = val; }
    
    
    @OneToMany (targetEntity = PTrnAttr.class)
    @Column(name = "TRN_ATTR")
    public List<PTrnAttr> getTrnAttr() { return TrnAttr; }

    public void setTrnAttr(List<PTrnAttr> TrnAttr) { this.TrnAttr = TrnAttr; }

    @OneToMany (targetEntity = Pcg.class)
    @Column(name = "CAT_GRP")
    public List<Pcg> getCatGrp() { return CatGrp; }

    public void setCatGrp(List<Pcg> CatGrp) { this.CatGrp = CatGrp; }
    
    
    @Column(name = "ICALLBACK")
    public Long getICALLBACK() { return ICALLBACK; }

    public void setICALLBACK(Long ICALLBACK) { this.ICALLBACK = ICALLBACK; }
}
