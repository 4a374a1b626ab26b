/*
 * Row bean for EOD_LOG, holding one log message for an action run, tied to a chapter and a
 * reporting date. IEODID, DEODDATE and CEODCHAPTER together carry @Id, while CLEVEL, APP_ID and
 * CMESSAGE are plain data. The class has @Table but no @Entity.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ЛОГ выполнения действий в задачах.
 */
@Table(name = "EOD_LOG")
public class PEodLog implements Serializable {

    /**
     * A fixed serial version keeps serialized instances compatible while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 22052019171905L;

    /** Уникальный идентификатор глав */
    private Long IEODID;
    /** Дата отчетная */
    private LocalDate DEODDATE;
    /** Уникальный код главы */
    private String CEODCHAPTER;
    /** Уровень сообщения */
    private String CLEVEL;
    /** ИД ПРИЛОЖЕНИЯ */
    private String APP_ID;
    /** СООБЩЕНИЕ */
    private String CMESSAGE;

    /**
     * All three identifier columns are declared nullable.
     */
    @Id
    @Column(name = "IEODID",  nullable = true, length = 4)
    public Long getIEODID() {
        return IEODID;
    }

    public void setIEODID(Long val) {
        this.IEODID = val;
    }

    /**
     * Because the date is part of the identifier, the same chapter id can have one entry for each
     * reporting date.
     */
    @Id
    @Column(name = "DEODDATE", nullable = true)
    public LocalDate getDEODDATE() {
        return DEODDATE;
    }

    public void setDEODDATE(LocalDate val) {
        this.DEODDATE = val;
    }

    @Id
    @Column(name = "CEODCHAPTER",  nullable = true, length = 1)
    public String getCEODCHAPTER() {
        return CEODCHAPTER;
    }

    public void setCEODCHAPTER(String val) {
        this.CEODCHAPTER = val;
    }

    /**
     * Message level as a single character; the levels are not defined here.
     */
    @Column(name = "CLEVEL",  nullable = true, length = 1)
    public String getCLEVEL() {
        return CLEVEL;
    }

    public void setCLEVEL(String val) {
        this.CLEVEL = val;
    }

    /**
     * Application id of at most 35 characters.
     */
    @Column(name = "APP_ID",  nullable = true, length = 35)
    public String getAPP_ID() {
        return APP_ID;
    }

    public void setAPP_ID(String val) {
        this.APP_ID = val;
    }

    /**
     * Messages are limited to 2000 characters by the column definition.
     */
    @Column(name = "CMESSAGE",  nullable = true, length = 2000)
    public String getCMESSAGE() {
        return CMESSAGE;
    }

    public void setCMESSAGE(String val) {
        this.CMESSAGE = val;
    }
}
