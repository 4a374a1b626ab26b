/*
 * Holds one payment template as a plain bean mapped to the TAMPL table. Each instance field is
 * read and written only through its getter and setter, and each getter carries the @Column
 * annotation that names its column and declares its size. No method checks, trims, converts or
 * defaults a value, so a null stays null and nothing here enforces the declared sizes.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.action.PTamplBase;

/**
 * Only the table name is given here; the column names come from the annotations on the getters
 * below.
 */
@Table(name = "TAMPL")
public class PTampl extends PTamplBase implements Serializable {

    /**
     * Fixed at 1, so serialized instances still read back after recompiles; change it if a field
     * change makes old serialized forms incompatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * JPA needs a public no-argument constructor; every field, including the sum, starts as null.
     */
    public PTampl() {
    }

    private String CTAMPLPAYNAME;
    private String CTAMPLPAYINN;
    private String CTAMPLRECNAME;
    private String CTAMPLRECINN;
    private String CTAMPLRECMFO;
    private String CTAMPLRECCORR;
    private String CTAMPLRECBANK;
    /**
     * The numeric codes are boxed Long, so null means "not set", distinct from zero; callers must
     * check for null before unboxing.
     */
    private Long ITAMPLTYPE;
    private Long ITAMPLSYBTYPE;
    private Long ITAMPLBATNUM;
    private Long ITAMPLPRIORITY;
    private String CTAMPLDWAY;
    private String CTAMPLPURP;
    /**
     * BigDecimal keeps the amount's decimal digits exact; no scale or rounding is applied anywhere
     * in this class.
     */
    private java.math.BigDecimal MTAMPLSUM;
    private Long ITAMPLSBCODE;
    private String CTAMPLCUR;
    private String CTAMPLVO;
    private String CTAMPLPAYACC;
    private String CTAMPLRECACC;
    private String CTAMPLCONDPAY;
    private String CTAMPLPAYKPP;
    private String CTAMPLRECKPP;
    private String CTAMPLCREATSTATUS;
    /**
     * This field and the ones through CTAMPLNALFLAG are short strings (1 to 20 characters); the
     * document date and the period are kept as text and never parsed here.
     */
    private String CTAMPLBUDCODE;
    private String CTAMPLOKATOCODE;
    private String CTAMPLNALPURP;
    private String CTAMPLNALPERIOD;
    private String CTAMPLNALDOCNUM;
    private String CTAMPLNALDOCDATE;
    private String CTAMPLNALTYPE;
    private String CTAMPLNALFLAG;    
 
    
    /**
     * Полное наименование плательщика
     *
     * @return
     */
    @Column(name = "CTAMPLPAYNAME", length = 300)
    public String getCTAMPLPAYNAME() {
        return CTAMPLPAYNAME;
    }

    /**
     * Полное наименование плательщика
     *
     * @param val
     */
    public void setCTAMPLPAYNAME(String val) {
        // Accepts any length; a value longer than the 300 characters declared for the column is
        // passed on as is.
        CTAMPLPAYNAME = val;
    }

    /**
     * ИНН плательщика
     *
     * @return
     */
    @Column(name = "CTAMPLPAYINN", length = 13)
    public String getCTAMPLPAYINN() {
        return CTAMPLPAYINN;
    }

    /**
     * ИНН плательщика
     *
     * @param val
     */
    public void setCTAMPLPAYINN(String val) {
        // No format or length check on assignment, although the column allows 13 characters.
        CTAMPLPAYINN = val;
    }

    /**
     * Полное наименование получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECNAME", length = 300)
    public String getCTAMPLRECNAME() {
        return CTAMPLRECNAME;
    }

    /**
     * Полное наименование получателя
     *
     * @param val
     */
    public void setCTAMPLRECNAME(String val) {
        CTAMPLRECNAME = val;
    }

    /**
     * ИНН получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECINN", length = 13)
    public String getCTAMPLRECINN() {
        return CTAMPLRECINN;
    }

    /**
     * ИНН получателя
     *
     * @param val
     */
    public void setCTAMPLRECINN(String val) {
        CTAMPLRECINN = val;
    }

    /**
     * МФО банка получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECMFO", length = 11)
    public String getCTAMPLRECMFO() {
        return CTAMPLRECMFO;
    }

    /**
     * МФО банка получателя
     *
     * @param val
     */
    public void setCTAMPLRECMFO(String val) {
        // Kept as a string of up to 11 characters, so any leading zeros are preserved exactly as
        // given.
        CTAMPLRECMFO = val;
    }

    /**
     * К/С банка получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECCORR", length = 25)
    public String getCTAMPLRECCORR() {
        return CTAMPLRECCORR;
    }

    /**
     * К/С банка получателя
     *
     * @param val
     */
    public void setCTAMPLRECCORR(String val) {
        // Stored as text of up to 25 characters, so leading zeros in the number survive.
        CTAMPLRECCORR = val;
    }

    /**
     * Полное наименование банка получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECBANK", length = 128)
    public String getCTAMPLRECBANK() {
        return CTAMPLRECBANK;
    }

    /**
     * Полное наименование банка получателя
     *
     * @param val
     */
    public void setCTAMPLRECBANK(String val) {
        CTAMPLRECBANK = val;
    }

    /**
     * Тип
     *
     * @return
     */
    @Column(name = "ITAMPLTYPE", length = 3)
    public Long getITAMPLTYPE() {
        // May be null until set; no default type is applied here.
        return ITAMPLTYPE;
    }

    /**
     * Тип
     *
     * @param val
     */
    public void setITAMPLTYPE(Long val) {
        ITAMPLTYPE = val;
    }

    @Column(name = "ITAMPLSYBTYPE", length = 3)
    public Long getITAMPLSYBTYPE() {
        // Returned as stored; null when the column is empty, with no fallback to ITAMPLTYPE.
        return ITAMPLSYBTYPE;
    }

    public void setITAMPLSYBTYPE(Long val) {
        ITAMPLSYBTYPE = val;
    }

    @Column(name = "ITAMPLBATNUM", length = 4)
    public Long getITAMPLBATNUM() {
        // Column width is declared as 4; the Long itself is not range-checked here.
        return ITAMPLBATNUM;
    }

    public void setITAMPLBATNUM(Long val) {
        ITAMPLBATNUM = val;
    }

    /**
     * Приоритет
     *
     * @return
     */
    @Column(name = "ITAMPLPRIORITY", length = 1)
    public Long getITAMPLPRIORITY() {
        // Declared with a column length of 1; the Long value is not limited to a single digit
        // here.
        return ITAMPLPRIORITY;
    }

    /**
     * Приоритет
     *
     * @param val
     */
    public void setITAMPLPRIORITY(Long val) {
        ITAMPLPRIORITY = val;
    }

    @Column(name = "CTAMPLDWAY", length = 1)
    public String getCTAMPLDWAY() {
        // One-character code held as a String, so an empty string and null are different values.
        return CTAMPLDWAY;
    }

    public void setCTAMPLDWAY(String val) {
        CTAMPLDWAY = val;
    }

    /**
     * Назначение платежа
     *
     * @return
     */
    @Column(name = "CTAMPLPURP", length = 1024)
    public String getCTAMPLPURP() {
        return CTAMPLPURP;
    }

    /**
     * Назначение платежа
     *
     * @param val
     */
    public void setCTAMPLPURP(String val) {
        // Up to 1024 characters in the column; longer text is not cut here.
        CTAMPLPURP = val;
    }

    /**
     * Сумма платежа
     *
     * @return
     */
    @Column(name = "MTAMPLSUM", length = 16)
    public java.math.BigDecimal getMTAMPLSUM() {
        // BigDecimal is immutable, so handing out the stored reference cannot change the stored
        // sum.
        return MTAMPLSUM;
    }

    /**
     * Сумма платежа
     *
     * @param val
     */
    public void setMTAMPLSUM(java.math.BigDecimal val) {
        // The sum is stored as given, with no check on scale, sign or the declared length of 16.
        MTAMPLSUM = val;
    }

    @Column(name = "ITAMPLSBCODE", length = 10)
    public Long getITAMPLSBCODE() {
        // Returned as stored; null means no code is set.
        return ITAMPLSBCODE;
    }

    public void setITAMPLSBCODE(Long val) {
        ITAMPLSBCODE = val;
    }

    /**
     * Код валюты
     *
     * @return
     */
    @Column(name = "CTAMPLCUR", length = 3)
    public String getCTAMPLCUR() {
        // A three-character code kept as text; its case and format are not normalised.
        return CTAMPLCUR;
    }

    /**
     * Код валюты
     *
     * @param val
     */
    public void setCTAMPLCUR(String val) {
        CTAMPLCUR = val;
    }

    /**
     * Код вида операции
     *
     * @return
     */
    @Column(name = "CTAMPLVO", length = 2)
    public String getCTAMPLVO() {
        // Two-character code kept as text; no lookup or validation happens here.
        return CTAMPLVO;
    }

    /**
     * Код вида операции
     *
     * @param val
     */
    public void setCTAMPLVO(String val) {
        CTAMPLVO = val;
    }

    /**
     * Счет плательщика
     *
     * @return
     */
    @Column(name = "CTAMPLPAYACC", length = 25)
    public String getCTAMPLPAYACC() {
        return CTAMPLPAYACC;
    }

    /**
     * Счет плательщика
     *
     * @param val
     */
    public void setCTAMPLPAYACC(String val) {
        // Account numbers are strings of up to 25 characters, so leading zeros are kept.
        CTAMPLPAYACC = val;
    }

    /**
     * Счет получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECACC", length = 25)
    public String getCTAMPLRECACC() {
        return CTAMPLRECACC;
    }

    /**
     * Счет получателя
     *
     * @param val
     */
    public void setCTAMPLRECACC(String val) {
        CTAMPLRECACC = val;
    }

    @Column(name = "CTAMPLCONDPAY", length = 1024)
    public String getCTAMPLCONDPAY() {
        // Shares the 1024-character size of CTAMPLPURP; the value is passed through unchanged.
        return CTAMPLCONDPAY;
    }

    public void setCTAMPLCONDPAY(String val) {
        CTAMPLCONDPAY = val;
    }

    /**
     * КПП плательщика
     *
     * @return
     */
    @Column(name = "CTAMPLPAYKPP", length = 9)
    public String getCTAMPLPAYKPP() {
        return CTAMPLPAYKPP;
    }

    /**
     * КПП плательщика
     *
     * @param val
     */
    public void setCTAMPLPAYKPP(String val) {
        // Nine-character column; assignment does not check length or digits.
        CTAMPLPAYKPP = val;
    }

    /**
     * КПП получателя
     *
     * @return
     */
    @Column(name = "CTAMPLRECKPP", length = 9)
    public String getCTAMPLRECKPP() {
        return CTAMPLRECKPP;
    }

    /**
     * КПП получателя
     *
     * @param val
     */
    public void setCTAMPLRECKPP(String val) {
        CTAMPLRECKPP = val;
    }

    @Column(name = "CTAMPLCREATSTATUS", length = 2)
    public String getCTAMPLCREATSTATUS() {
        // Two-character status string; this class never sets or changes it itself.
        return CTAMPLCREATSTATUS;
    }

    public void setCTAMPLCREATSTATUS(String val) {
        this.CTAMPLCREATSTATUS = val;
    }


    @Column(name = "CTAMPLBUDCODE", length = 20)
    public String getCTAMPLBUDCODE() {
        return CTAMPLBUDCODE;
    }

    /**
     * From here on each setter names its parameter like the field, so the this. qualifier is
     * required; without it the assignment would only overwrite the parameter.
     */
    public void setCTAMPLBUDCODE(String CTAMPLBUDCODE) {
        this.CTAMPLBUDCODE = CTAMPLBUDCODE;
    }

    @Column(name = "CTAMPLOKATOCODE", length = 11)
    public String getCTAMPLOKATOCODE() {
        return CTAMPLOKATOCODE;
    }

    public void setCTAMPLOKATOCODE(String CTAMPLOKATOCODE) {
        this.CTAMPLOKATOCODE = CTAMPLOKATOCODE;
    }

    @Column(name = "CTAMPLNALPURP", length = 2)
    public String getCTAMPLNALPURP() {
        return CTAMPLNALPURP;
    }

    public void setCTAMPLNALPURP(String CTAMPLNALPURP) {
        this.CTAMPLNALPURP = CTAMPLNALPURP;
    }

    @Column(name = "CTAMPLNALPERIOD", length = 10)
    public String getCTAMPLNALPERIOD() {
        return CTAMPLNALPERIOD;
    }

    public void setCTAMPLNALPERIOD(String CTAMPLNALPERIOD) {
        this.CTAMPLNALPERIOD = CTAMPLNALPERIOD;
    }

    @Column(name = "CTAMPLNALDOCNUM", length = 15)
    public String getCTAMPLNALDOCNUM() {
        return CTAMPLNALDOCNUM;
    }

    public void setCTAMPLNALDOCNUM(String CTAMPLNALDOCNUM) {
        this.CTAMPLNALDOCNUM = CTAMPLNALDOCNUM;
    }

    @Column(name = "CTAMPLNALDOCDATE", length = 10)
    public String getCTAMPLNALDOCDATE() {
        return CTAMPLNALDOCDATE;
    }

    public void setCTAMPLNALDOCDATE(String CTAMPLNALDOCDATE) {
        this.CTAMPLNALDOCDATE = CTAMPLNALDOCDATE;
    }

    @Column(name = "CTAMPLNALTYPE", length = 2)
    public String getCTAMPLNALTYPE() {
        return CTAMPLNALTYPE;
    }

    public void setCTAMPLNALTYPE(String CTAMPLNALTYPE) {
        this.CTAMPLNALTYPE = CTAMPLNALTYPE;
    }

    @Column(name = "CTAMPLNALFLAG", length = 1)
    public String getCTAMPLNALFLAG() {
        // A single-character flag held as String; null and empty are not treated as the same.
        return CTAMPLNALFLAG;
    }

    public void setCTAMPLNALFLAG(String CTAMPLNALFLAG) {
        this.CTAMPLNALFLAG = CTAMPLNALFLAG;
    }
    
  
}
