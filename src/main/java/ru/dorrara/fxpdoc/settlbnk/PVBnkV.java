/*
 * Maps one row of the V_BNK_V table, carrying the document number and date, bank and account
 * identifiers, turnover kind, and separate debit and credit amounts. It extends IDMarkable so that
 * rows can be marked by key through getMarkLongID. It implements IPojoSimpleDocInfo so that
 * messages can quote the document through getSimpleDocInfo. Two transient getters return a fixed
 * currency code for the payer and payee personal accounts. These computed getters are marked
 * @Transient so that the provider does not look for matching columns. @Id sits on a getter, so the
 * provider reads and writes state through the getter/setter pairs.
 */
package ru.dorrara.fxpdoc.settlbnk;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.U;

/**
 * Bound directly to a table, unlike PBnkVh and PBnkVhLov, which are filled by named native
 * queries.
 */
@Entity(name = "ru.dorrara.fxpdoc.settlbnk.PVBnkV")
@Table(name = "V_BNK_V")
public class PVBnkV extends IDMarkable implements IPojoSimpleDocInfo, Serializable {
    private static final long serialVersionUID = 22112018114646L;

    private Long ID;
    private Long IDHEAD;
    private Long IED_NO;
    private Long IED_AUTHOR;
    private LocalDate DED_DATE;
    private LocalDate DACCDOCDATE;
    private Long IACCDOCNO;
    private String CTRANSKIND;
    private String CBIC;
    private String CCORRACC;
    private String CPAYERPERSONALACC;
    private String CPAYEEPERSONALACC;
    private String CTURNOVERKIND;
    /**
     * MDEBIT and MCREDIT are separate columns. getSimpleDocInfo passes U.nvl(MDEBIT, MCREDIT) as
     * the single amount for the message.
     */
    private BigDecimal MDEBIT;
    private BigDecimal MCREDIT;
    private String CDOCDWAY;

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        ID = val;
    }

    @Column(name = "IDHEAD", nullable = false, length = 38)
    public Long getIDHEAD() {
        return IDHEAD;
    }

    public void setIDHEAD(Long val) {
        IDHEAD = val;
    }

    @Column(name = "IED_NO", length = 9)
    public Long getIED_NO() {
        return IED_NO;
    }

    public void setIED_NO(Long val) {
        IED_NO = val;
    }

    @Column(name = "IED_AUTHOR", length = 10)
    public Long getIED_AUTHOR() {
        return IED_AUTHOR;
    }

    public void setIED_AUTHOR(Long val) {
        IED_AUTHOR = val;
    }

    @Column(name = "DED_DATE")
    public LocalDate getDED_DATE() {
        return DED_DATE;
    }

    public void setDED_DATE(LocalDate val) {
        DED_DATE = val;
    }

    @Column(name = "IACCDOCNO", length = 7)
    public Long getIACCDOCNO() {
        return IACCDOCNO;
    }

    public void setIACCDOCNO(Long val) {
        IACCDOCNO = val;
    }

    @Column(name = "DACCDOCDATE", length = 7)
    public LocalDate getDACCDOCDATE() {
        return DACCDOCDATE;
    }

    public void setDACCDOCDATE(LocalDate val) {
        DACCDOCDATE = val;
    }

    @Column(name = "CTRANSKIND", length = 2)
    public String getCTRANSKIND() {
        return CTRANSKIND;
    }

    public void setCTRANSKIND(String val) {
        CTRANSKIND = val;
    }

    @Column(name = "CBIC", length = 9)
    public String getCBIC() {
        return CBIC;
    }

    public void setCBIC(String val) {
        CBIC = val;
    }

    @Column(name = "CCORRACC", length = 25)
    public String getCCORRACC() {
        return CCORRACC;
    }

    public void setCCORRACC(String val) {
        CCORRACC = val;
    }

    @Column(name = "CPAYERPERSONALACC", length = 25)
    public String getCPAYERPERSONALACC() {
        return CPAYERPERSONALACC;
    }

    public void setCPAYERPERSONALACC(String val) {
        CPAYERPERSONALACC = val;
    }

    @Column(name = "CPAYEEPERSONALACC", length = 25)
    public String getCPAYEEPERSONALACC() {
        return CPAYEEPERSONALACC;
    }

    public void setCPAYEEPERSONALACC(String val) {
        CPAYEEPERSONALACC = val;
    }

    @Column(name = "CTURNOVERKIND", length = 1)
    public String getCTURNOVERKIND() {
        return CTURNOVERKIND;
    }

    public void setCTURNOVERKIND(String val) {
        CTURNOVERKIND = val;
    }

    @Column(name = "MDEBIT", length = 18)
    public BigDecimal getMDEBIT() {
        return MDEBIT;
    }

    public void setMDEBIT(BigDecimal val) {
        MDEBIT = val;
    }

    @Column(name = "MCREDIT", length = 18)
    public BigDecimal getMCREDIT() {
        return MCREDIT;
    }

    public void setMCREDIT(BigDecimal val) {
        MCREDIT = val;
    }

    @Column(name = "CDOCDWAY", length = 1)
    public String getCDOCDWAY() {
        return CDOCDWAY;
    }

    public void setCDOCDWAY(String val) {
        CDOCDWAY = val;
    }

    /**
     * Ключ строки для отметки
     * @return ID записи
     */
    @Transient
    public Long getMarkLongID() {
        // Delegates to getID, so the mark key is the primary key itself; a row whose ID is still
        // null yields a null mark key.
        return getID();
    }

    /**
     * Дополнительная инф. о документе для вставки в сообщение.
     * Зависит от типа класса реализующего документ.
     *
     * @return краткая информация о документе учета
     */
    @Override
    @Transient
    public String getSimpleDocInfo() {
        // Hands three values to PDocUtl, which builds the text: the accounting document number,
        // the document date and the amount picked by U.nvl from MDEBIT and MCREDIT.
        return PDocUtl.getSimpleDocInfo(getIACCDOCNO(), getDACCDOCDATE(), U.nvl(getMDEBIT(), getMCREDIT()));
    }
    /**
     * Поскольку суммы в рублях, нам нужен фиксированный валютный код руб.
     */
    @Transient
    public String getCPAYERPERSONALACC_CUR(){
        // Returns the same constant for every row, whatever account CPAYERPERSONALACC holds.
        return "RUR";
    }
    /**
     * Поскольку суммы в рублях, нам нужен фиксированный валютный код руб.
     */
    @Transient
    public String getCPAYEEPERSONALACC_CUR(){
        // Returns the same constant for the payee account, so payer and payee amounts are always
        // paired with one currency code.
        return "RUR";
    }
}
