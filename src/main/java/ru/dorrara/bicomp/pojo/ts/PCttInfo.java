/*
 * Holds the columns of a cross-border transaction that several tables share: a mapped superclass
 * is not an entity itself, so it has no table or key of its own, and each subclass entity inherits
 * these columns. The data are flat: one block of date, sum and identifiers, then three parties
 * (payer, payee and owner), each described by the same five text columns in the same order.
 * Nothing here checks or links the values; the setters store whatever they are given.
 */
package ru.dorrara.bicomp.pojo.ts;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Information of a cross-border transaction: its date, sum, purpose, accounts and the payer, the
 * payee and the owner (INN, trade name, personal id, name, address). Subclasses name the table.
 */
@MappedSuperclass
public class PCttInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LocalDate keeps the day only; a time of day in the column is not carried.
     */
    private LocalDate DTRANSACTIONDATE;
    /**
     * A numeric document number: values with letters cannot be held, and leading zeros are lost.
     */
    private Long IPAYERDOCNO;
    private LocalDate DPAYERDOCDATE;
    private String CPAYER_ACC;
    private String CPAYEE_ACC;
    /**
     * An exact decimal, so sums are not rounded as binary floating point would round them; compare
     * with compareTo, since equals also compares the scale and treats 10.0 and 10.00 as different.
     */
    private BigDecimal MTRANSACTIONSUM;
    private String CDOCINDEX;
    private String COPERATIONID;
    private String CTRANSACTIONPURPOSE;
    /**
     * The payer's five columns; the payee's and the owner's below repeat the same five in the same
     * order: INN, trade name, personal id, person name, address.
     */
    private String CPAYER_INN;
    private String CPAYER_TRADENAME;
    private String CPAYER_PERSONALID;
    private String CPAYER_PERSONNAME;
    private String CPAYER_PERSONADDRESS;
    private String CPAYEE_INN;
    private String CPAYEE_TRADENAME;
    private String CPAYEE_PERSONALID;
    private String CPAYEE_PERSONNAME;
    private String CPAYEE_PERSONADDRESS;
    private String COWNER_INN;
    private String COWNER_TRADENAME;
    private String COWNER_PERSONALID;
    private String COWNER_PERSONNAME;
    private String COWNER_PERSONADDRESS;

    /** Дата операции. */
    @Column(name = "DTRANSACTIONDATE")
    public LocalDate getDTRANSACTIONDATE() { return DTRANSACTIONDATE; }
    public void setDTRANSACTIONDATE(LocalDate val) { this.DTRANSACTIONDATE = val; }

    /** Номер документа плательщика. */
    @Column(name = "IPAYERDOCNO")
    public Long getIPAYERDOCNO() { return IPAYERDOCNO; }
    public void setIPAYERDOCNO(Long val) { this.IPAYERDOCNO = val; }

    /** Дата документа плательщика. */
    @Column(name = "DPAYERDOCDATE")
    public LocalDate getDPAYERDOCDATE() { return DPAYERDOCDATE; }
    public void setDPAYERDOCDATE(LocalDate val) { this.DPAYERDOCDATE = val; }

    /** Счёт плательщика. */
    @Column(name = "CPAYER_ACC")
    public String getCPAYER_ACC() { return CPAYER_ACC; }
    /**
     * Account numbers are kept as text, so their leading zeros and length survive as given.
     */
    public void setCPAYER_ACC(String val) { this.CPAYER_ACC = val; }

    /** Счёт получателя. */
    @Column(name = "CPAYEE_ACC")
    public String getCPAYEE_ACC() { return CPAYEE_ACC; }
    public void setCPAYEE_ACC(String val) { this.CPAYEE_ACC = val; }

    /** Сумма операции. */
    @Column(name = "MTRANSACTIONSUM")
    public BigDecimal getMTRANSACTIONSUM() { return MTRANSACTIONSUM; }
    /**
     * Stores the sum as given; a null leaves the column empty and no scale is forced.
     */
    public void setMTRANSACTIONSUM(BigDecimal val) { this.MTRANSACTIONSUM = val; }

    /** Индекс документа. */
    @Column(name = "CDOCINDEX")
    public String getCDOCINDEX() { return CDOCINDEX; }
    public void setCDOCINDEX(String val) { this.CDOCINDEX = val; }

    /** Идентификатор операции. */
    @Column(name = "COPERATIONID")
    public String getCOPERATIONID() { return COPERATIONID; }
    public void setCOPERATIONID(String val) { this.COPERATIONID = val; }

    /** Назначение операции. */
    @Column(name = "CTRANSACTIONPURPOSE")
    public String getCTRANSACTIONPURPOSE() { return CTRANSACTIONPURPOSE; }
    public void setCTRANSACTIONPURPOSE(String val) { this.CTRANSACTIONPURPOSE = val; }

    /** ИНН плательщика. */
    @Column(name = "CPAYER_INN")
    public String getCPAYER_INN() { return CPAYER_INN; }
    /**
     * The INN is text, so leading zeros are kept; no length or check digit is verified.
     */
    public void setCPAYER_INN(String val) { this.CPAYER_INN = val; }

    /** наименование плательщика. */
    @Column(name = "CPAYER_TRADENAME")
    public String getCPAYER_TRADENAME() { return CPAYER_TRADENAME; }
    public void setCPAYER_TRADENAME(String val) { this.CPAYER_TRADENAME = val; }

    /** идентификатор плательщика. */
    @Column(name = "CPAYER_PERSONALID")
    public String getCPAYER_PERSONALID() { return CPAYER_PERSONALID; }
    public void setCPAYER_PERSONALID(String val) { this.CPAYER_PERSONALID = val; }

    /** ФИО плательщика. */
    @Column(name = "CPAYER_PERSONNAME")
    public String getCPAYER_PERSONNAME() { return CPAYER_PERSONNAME; }
    public void setCPAYER_PERSONNAME(String val) { this.CPAYER_PERSONNAME = val; }

    /** адрес плательщика. */
    @Column(name = "CPAYER_PERSONADDRESS")
    public String getCPAYER_PERSONADDRESS() { return CPAYER_PERSONADDRESS; }
    public void setCPAYER_PERSONADDRESS(String val) { this.CPAYER_PERSONADDRESS = val; }

    /** ИНН получателя. */
    @Column(name = "CPAYEE_INN")
    public String getCPAYEE_INN() { return CPAYEE_INN; }
    public void setCPAYEE_INN(String val) { this.CPAYEE_INN = val; }

    /** наименование получателя. */
    @Column(name = "CPAYEE_TRADENAME")
    public String getCPAYEE_TRADENAME() { return CPAYEE_TRADENAME; }
    public void setCPAYEE_TRADENAME(String val) { this.CPAYEE_TRADENAME = val; }

    /** идентификатор получателя. */
    @Column(name = "CPAYEE_PERSONALID")
    public String getCPAYEE_PERSONALID() { return CPAYEE_PERSONALID; }
    public void setCPAYEE_PERSONALID(String val) { this.CPAYEE_PERSONALID = val; }

    /** ФИО получателя. */
    @Column(name = "CPAYEE_PERSONNAME")
    public String getCPAYEE_PERSONNAME() { return CPAYEE_PERSONNAME; }
    public void setCPAYEE_PERSONNAME(String val) { this.CPAYEE_PERSONNAME = val; }

    /** адрес получателя. */
    @Column(name = "CPAYEE_PERSONADDRESS")
    public String getCPAYEE_PERSONADDRESS() { return CPAYEE_PERSONADDRESS; }
    public void setCPAYEE_PERSONADDRESS(String val) { this.CPAYEE_PERSONADDRESS = val; }

    /** ИНН владельца. */
    @Column(name = "COWNER_INN")
    public String getCOWNER_INN() { return COWNER_INN; }
    /**
     * The owner block is filled independently of payer and payee; nothing copies one party into
     * another.
     */
    public void setCOWNER_INN(String val) { this.COWNER_INN = val; }

    /** наименование владельца. */
    @Column(name = "COWNER_TRADENAME")
    public String getCOWNER_TRADENAME() { return COWNER_TRADENAME; }
    public void setCOWNER_TRADENAME(String val) { this.COWNER_TRADENAME = val; }

    /** идентификатор владельца. */
    @Column(name = "COWNER_PERSONALID")
    public String getCOWNER_PERSONALID() { return COWNER_PERSONALID; }
    public void setCOWNER_PERSONALID(String val) { this.COWNER_PERSONALID = val; }

    /** ФИО владельца. */
    @Column(name = "COWNER_PERSONNAME")
    public String getCOWNER_PERSONNAME() { return COWNER_PERSONNAME; }
    public void setCOWNER_PERSONNAME(String val) { this.COWNER_PERSONNAME = val; }

    /** адрес владельца. */
    @Column(name = "COWNER_PERSONADDRESS")
    public String getCOWNER_PERSONADDRESS() { return COWNER_PERSONADDRESS; }
    /**
     * The last column of the owner block; a new column for all three parties needs a field, a
     * getter and a setter in each block.
     */
    public void setCOWNER_PERSONADDRESS(String val) { this.COWNER_PERSONADDRESS = val; }
}
