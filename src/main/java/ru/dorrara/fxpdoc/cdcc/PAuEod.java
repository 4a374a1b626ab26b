/*
 * Serializable row bean for the AU_EOD table, holding one audit record of a chapter. It stores the
 * chapter's identity and date, the operation applied to the row, and the user, program, machine,
 * address and session behind that operation. Each column is a private field with a getter that
 * carries its column metadata and a setter that stores the value unchanged. Only IDSMR and
 * CEODCHAPTER are declared non-null; every other column may be absent.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "AU_EOD")
public class PAuEod implements Serializable{

    /**
     * A fixed serial version keeps serialized instances compatible while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 15102019124127L;

    /** Внутренний код учреждения */
    private String IDSMR;
    /** Уникальный идентификатор глав */
    private Long IEODID;
    /** Дата отчетная */
    private LocalDate DEODDATE;
    /** Уникальный код главы */
    private String CEODCHAPTER;
    /** Операции, выполняемые со строкой в таблице */
    private String CAUDOPERATION;
    /** Дата и время операции */
    private LocalDateTime DAUDDATE;
    /** Имя пользователя */
    private String CAUDUSER;
    /** Порядковый номер главы */
    private Long IEODNUM;
    /** Имя задачи */
    private String CAUDPROGRAM;
    /** Терминал */
    private String CAUDMACHINE;
    /** IP адрес */
    private String CAUDIP_ADDRESS;
    /** ID сессии Oracle */
    private Long IAUDSESSION;
    /** Владелец главы */
    private String CEODOWNER;
    /** Определение главы */
    private String CEODDEFINT;

    /**
     * Required, at most three characters.
     */
    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        this.IDSMR = val;
    }

    /**
     * JPA applies length only to string columns, so the 4 on this Long has no effect on the value.
     */
    @Column(name = "IEODID", nullable = true, length = 4)
    public Long getIEODID() {
        return IEODID;
    }

    public void setIEODID(Long val) {
        this.IEODID = val;
    }

    @Column(name = "DEODDATE", nullable = true)
    public LocalDate getDEODDATE() {
        return DEODDATE;
    }

    public void setDEODDATE(LocalDate val) {
        this.DEODDATE = val;
    }

    /**
     * Required single-character chapter code; a longer string does not fit the column.
     */
    @Column(name = "CEODCHAPTER", nullable = false, length = 1)
    public String getCEODCHAPTER() {
        return CEODCHAPTER;
    }

    public void setCEODCHAPTER(String val) {
        this.CEODCHAPTER = val;
    }

    /**
     * One-character operation code; the codes themselves are not defined in this class.
     */
    @Column(name = "CAUDOPERATION", nullable = true, length = 1)
    public String getCAUDOPERATION() {
        return CAUDOPERATION;
    }

    public void setCAUDOPERATION(String val) {
        this.CAUDOPERATION = val;
    }

    /**
     * Holds date and time, unlike DEODDATE, which holds only a date.
     */
    @Column(name = "DAUDDATE", nullable = true)
    public LocalDateTime getDAUDDATE() {
        return DAUDDATE;
    }

    public void setDAUDDATE(LocalDateTime val) {
        this.DAUDDATE = val;
    }

    /**
     * User name of at most 32 characters.
     */
    @Column(name = "CAUDUSER", nullable = true, length = 32)
    public String getCAUDUSER() {
        return CAUDUSER;
    }

    public void setCAUDUSER(String val) {
        this.CAUDUSER = val;
    }

    /**
     * Chapter order number, kept separate from the IEODID identifier.
     */
    @Column(name = "IEODNUM", nullable = true, length = 12)
    public Long getIEODNUM() {
        return IEODNUM;
    }

    public void setIEODNUM(Long val) {
        this.IEODNUM = val;
    }

    /**
     * Program name of at most 64 characters, the same width as CAUDMACHINE.
     */
    @Column(name = "CAUDPROGRAM", nullable = true, length = 64)
    public String getCAUDPROGRAM() {
        return CAUDPROGRAM;
    }

    public void setCAUDPROGRAM(String val) {
        this.CAUDPROGRAM = val;
    }

    @Column(name = "CAUDMACHINE", nullable = true, length = 64)
    public String getCAUDMACHINE() {
        return CAUDMACHINE;
    }

    public void setCAUDMACHINE(String val) {
        this.CAUDMACHINE = val;
    }

    /**
     * The address is kept as text of at most 30 characters.
     */
    @Column(name = "CAUDIP_ADDRESS", nullable = true, length = 30)
    public String getCAUDIP_ADDRESS() {
        return CAUDIP_ADDRESS;
    }

    public void setCAUDIP_ADDRESS(String val) {
        this.CAUDIP_ADDRESS = val;
    }

    /**
     * Session id held as a Long; the length 38 is metadata only for this numeric column.
     */
    @Column(name = "IAUDSESSION", nullable = true, length = 38)
    public Long getIAUDSESSION() {
        return IAUDSESSION;
    }

    public void setIAUDSESSION(Long val) {
        this.IAUDSESSION = val;
    }

    /**
     * Owner name of at most 30 characters.
     */
    @Column(name = "CEODOWNER", nullable = true, length = 30)
    public String getCEODOWNER() {
        return CEODOWNER;
    }

    public void setCEODOWNER(String val) {
        this.CEODOWNER = val;
    }

    /**
     * Up to 100 characters, the same width as CEOADEFINT in PEoa, PEoaLov and PEoaAllAct.
     */
    @Column(name = "CEODDEFINT", nullable = true, length = 100)
    public String getCEODDEFINT() {
        return CEODDEFINT;
    }

    public void setCEODDEFINT(String val) {
        this.CEODDEFINT = val;
    }
}
