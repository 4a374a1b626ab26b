/*
 * Describes one currency-control record as a serializable bean whose column mapping sits on the
 * getters. It carries a currency operation code, a deal pass reference, payment and presence flags
 * held as Long, several three-character codes, two amounts, and three dates. Each field maps to a
 * column of the same name. CCURVO is the only one declared non-null, so every other property may
 * be left unset.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;

public  class PCurControl implements Serializable {

   /**
    * A fixed serial version lets serialized instances be read back. Changing it makes earlier
    * serialized forms fail to deserialize.
    */
   private static final long serialVersionUID = 31032020L;
   private String  CCURVO;
   private String  CDEALPASS;
   private Long    IPAYLINE;
   private String  CSERVICECODE;
   private String  CCUSNAME;
   private String  CCNTDIGITAL;
   private BigDecimal  MPARTSUM;
   private String  CCNTDIGITAL_BANK;
   private BigDecimal  MPARTSUM_DEAL;
   private String  CCURSUM_DEAL;
   private String  CTRADECODE;
   private String  CNUMDATE_DEAL;
   private java.time.LocalDate  DDATE_DEAL;
   private Long    IPRESENTDOC;
   /**
    * Like CCNTDIGITAL and CCNTDIGITAL_BANK, this code is limited to three characters.
    */
   private String  CCNTDIGITAL_TG;

   /**
    * The three dates are java.time.LocalDate values with no time part. Each maps to a column with
    * no length, because JPA applies length only to strings.
    */
   private java.time.LocalDate DTERMOFREFUND;

   private java.time.LocalDate DEXPECTEDLIFE;

    /**
     * The only column declared non-null in this class, so a record must carry at least this
     * five-character code.
     */
    @Column(name="CCURVO", nullable=false, length=5)
    public String getCCURVO() {
            return CCURVO;
    }

    public void setCCURVO(String val) {
            CCURVO=val;
    }

    /**
     * The pass reference allows up to 22 characters and may be null.
     */
    @Column(name="CDEALPASS", length=22)
    public String getCDEALPASS() {
            return CDEALPASS;
    }

    public void setCDEALPASS(String val) {
            CDEALPASS=val;
    }

    /**
     * The length of 1 does not constrain a numeric column, because JPA applies length only to
     * strings, so this Long is not restricted to one digit by the mapping.
     */
    @Column(name="IPAYLINE", length=1)
    public Long getIPAYLINE() {
            return IPAYLINE;
    }

    public void setIPAYLINE(Long val) {
            IPAYLINE=val;
    }

    @Column(name="CSERVICECODE", length=8)
    public String getCSERVICECODE() {
            return CSERVICECODE;
    }

    public void setCSERVICECODE(String val) {
            CSERVICECODE=val;
    }

    @Column(name="CCUSNAME", length=256)
    public String getCCUSNAME() {
            return CCUSNAME;
    }

    public void setCCUSNAME(String val) {
            CCUSNAME=val;
    }

    @Column(name="CCNTDIGITAL", length=3)
    public String getCCNTDIGITAL() {
            return CCNTDIGITAL;
    }

    public void setCCNTDIGITAL(String val) {
            CCNTDIGITAL=val;
    }

    /**
     * Length is likewise ignored for this BigDecimal. Precision and scale are not set, so the
     * database defaults decide how many digits are stored.
     */
    @Column(name="MPARTSUM", length=16)
    public BigDecimal getMPARTSUM() {
            return MPARTSUM;
    }

    public void setMPARTSUM(BigDecimal val) {
            MPARTSUM=val;
    }

    @Column(name="CCNTDIGITAL_BANK", length=3)
    public String getCCNTDIGITAL_BANK() {
            return CCNTDIGITAL_BANK;
    }

    public void setCCNTDIGITAL_BANK(String val) {
            CCNTDIGITAL_BANK=val;
    }

    /**
     * The deal amount is kept apart from MPARTSUM and paired with the three-character code in
     * CCURSUM_DEAL.
     */
    @Column(name="MPARTSUM_DEAL", length=16)
    public BigDecimal getMPARTSUM_DEAL() {
            return MPARTSUM_DEAL;
    }

    public void setMPARTSUM_DEAL(BigDecimal val) {
            MPARTSUM_DEAL=val;
    }

    @Column(name="CCURSUM_DEAL", length=3)
    public String getCCURSUM_DEAL() {
            return CCURSUM_DEAL;
    }

    public void setCCURSUM_DEAL(String val) {
            CCURSUM_DEAL=val;
    }

    @Column(name="CTRADECODE", length=3)
    public String getCTRADECODE() {
            return CTRADECODE;
    }

    public void setCTRADECODE(String val) {
            CTRADECODE=val;
    }

    /**
     * At 1000 characters this is the widest column here, leaving room for combined number-and-date
     * text for a deal.
     */
    @Column(name="CNUMDATE_DEAL", length=1000)
    public String getCNUMDATE_DEAL() {
            return CNUMDATE_DEAL;
    }

    public void setCNUMDATE_DEAL(String val) {
            CNUMDATE_DEAL=val;
    }

    @Column(name="DDATE_DEAL")
    public java.time.LocalDate getDDATE_DEAL() {
            return DDATE_DEAL;
    }

    public void setDDATE_DEAL(java.time.LocalDate val) {
            DDATE_DEAL=val;
    }

    /**
     * As with IPAYLINE, the length of 1 has no effect on this Long column.
     */
    @Column(name="IPRESENTDOC", length=1)
    public Long getIPRESENTDOC() {
            return IPRESENTDOC;
    }

    public void setIPRESENTDOC(Long val) {
            IPRESENTDOC=val;
    }

    @Column(name="CCNTDIGITAL_TG", length=3)
    public String getCCNTDIGITAL_TG() {
            return CCNTDIGITAL_TG;
    }

    public void setCCNTDIGITAL_TG(String val) {
            CCNTDIGITAL_TG=val;
    }

    @Column(name="DTERMOFREFUND")
    public java.time.LocalDate getDTERMOFREFUND() {
        return DTERMOFREFUND;
    }

    public void setDTERMOFREFUND(java.time.LocalDate DTERMOFREFUND) {
        this.DTERMOFREFUND = DTERMOFREFUND;
    }

    @Column(name="DEXPECTEDLIFE")
    public java.time.LocalDate getDEXPECTEDLIFE() {
        return DEXPECTEDLIFE;
    }

    public void setDEXPECTEDLIFE(java.time.LocalDate DEXPECTEDLIFE) {
        this.DEXPECTEDLIFE = DEXPECTEDLIFE;
    }
}
