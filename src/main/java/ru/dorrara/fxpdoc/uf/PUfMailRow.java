/*
 * Carries one mail row: its key, type codes, draft flag, own message number, date and author, and
 * three references to related messages, each split into number, date and author. Columns whose
 * names contain a dot are mapped to properties that use $ in its place. The class declares no
 * table of its own; view mappers extend it and add @Table and any extra columns. Through its
 * interfaces it also supplies a mark id, a short label and a numeric print type, all derived from
 * ID and CEDTYPE.
 */
package ru.dorrara.fxpdoc.uf;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.fxpdoc.kostrep.IDistinctMarkedPrintType;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;

/**
 * Строка письма УФЭБС
 */
public class PUfMailRow extends IDMarkable implements IPojoSimpleDocInfo, IDistinctMarkedPrintType, Serializable {

    private static final long serialVersionUID = 15082019122355L;

    /**
     * Primary key. It is also returned as the mark id, so a row whose ID is unset has a null mark
     * id.
     */
    private Long ID;
    private String IDSMR;
    /**
     * Message type code. getSimpleDocInfo returns it as the row label and getPrintType parses it,
     * so it needs two leading characters followed by digits.
     */
    private String CEDTYPE;
    private String CMAILTYPE;
    private Long IEDNO;
    private LocalDate DEDDATE;
    private String IEDAUTHOR;
    private String CMAILDRAFT;
    // Оригинал исходящего сообщения
    private Long ORIGINALEDREFID$EDNO;
    private LocalDate ORIGINALEDREFID$EDDATE;
    private String ORIGINALEDREFID$EDAUTHOR;
    // Исходящее сообщение, на которое получен входящий ответ
    private Long OREFUNIQNUM$EDNO;
    private LocalDate OREFUNIQNUM$EDDATE;
    private String OREFUNIQNUM$EDAUTHOR;
    // оригинал входящего сообщения (для исходящих квитовок)
    private Long OINITIALEDREFID$EDNO;
    private LocalDate OINITIALEDREFID$EDDATE;
    private String OINITIALEDREFID$EDAUTHOR;

    private Long ID_PACKET;

    public PUfMailRow() {
    }

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {

        return ID;
    }

    public void setID(Long val) {

        this.ID = val;
    }

    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {

        return IDSMR;
    }

    public void setIDSMR(String val) {

        this.IDSMR = val;
    }

    @Column(name = "CEDTYPE", nullable = false, length = 5)
    public String getCEDTYPE() {

        return CEDTYPE;
    }

    public void setCEDTYPE(String val) {

        this.CEDTYPE = val;
    }

    @Column(name = "CMAILTYPE", nullable = false, length = 1)
    public String getCMAILTYPE() {

        return CMAILTYPE;
    }

    public void setCMAILTYPE(String val) {

        this.CMAILTYPE = val;
    }

    @Column(name = "IEDNO", length = 38)
    public Long getIEDNO() {

        return IEDNO;
    }

    public void setIEDNO(Long val) {

        this.IEDNO = val;
    }

    @Column(name = "DEDDATE")
    public LocalDate getDEDDATE() {

        return DEDDATE;
    }

    public void setDEDDATE(LocalDate val) {

        this.DEDDATE = val;
    }

    @Column(name = "IEDAUTHOR", length = 10)
    public String getIEDAUTHOR() {

        return IEDAUTHOR;
    }

    public void setIEDAUTHOR(String val) {

        this.IEDAUTHOR = val;
    }

    @Column(name = "CMAILDRAFT", length = 1)
    public String getCMAILDRAFT() {

        return this.CMAILDRAFT;
    }

    public void setCMAILDRAFT(String val) {

        this.CMAILDRAFT = val;
    }

    // Оригинал исходящего сообщения
    @Column(name = "OORIGINALEDREFID.EDNO")
    public Long getORIGINALEDREFID$EDNO() {

        // The column name uses a dot where the property uses $, because a dot cannot appear in a
        // Java identifier. The same pattern holds for all nine reference columns.
        return this.ORIGINALEDREFID$EDNO;
    }

    public void setORIGINALEDREFID$EDNO(Long val) {

        this.ORIGINALEDREFID$EDNO = val;
    }

    // Дата: Оригинал исходящего сообщения
    @Column(name = "OORIGINALEDREFID.EDDATE")
    public LocalDate getORIGINALEDREFID$EDDATE() {

        return this.ORIGINALEDREFID$EDDATE;
    }

    public void setORIGINALEDREFID$EDDATE(LocalDate val) {

        this.ORIGINALEDREFID$EDDATE = val;
    }

    // Автор: Оригинал исходящего сообщения
    @Column(name = "OORIGINALEDREFID.EDAUTHOR")
    public String getORIGINALEDREFID$EDAUTHOR() {

        return this.ORIGINALEDREFID$EDAUTHOR;
    }

    public void setORIGINALEDREFID$EDAUTHOR(String val) {

        this.ORIGINALEDREFID$EDAUTHOR = val;
    }

    // оригинал входящего сообщения (для исходящих квитовок)
    @Column(name = "OINITIALEDREFID.EDNO")
    public Long getOINITIALEDREFID$EDNO() {

        return this.OINITIALEDREFID$EDNO;
    }

    public void setOINITIALEDREFID$EDNO(Long val) {

        this.OINITIALEDREFID$EDNO = val;
    }

    // Дата: оригинал входящего сообщения (для исходящих квитовок)
    @Column(name = "OINITIALEDREFID.EDDATE")
    public LocalDate getOINITIALEDREFID$EDDATE() {

        return this.OINITIALEDREFID$EDDATE;
    }

    public void setOINITIALEDREFID$EDDATE(LocalDate val) {

        this.OINITIALEDREFID$EDDATE = val;
    }

    // Автор: оригинал входящего сообщения (для исходящих квитовок)
    @Column(name = "OINITIALEDREFID.EDAUTHOR")
    public String getOINITIALEDREFID$EDAUTHOR() {

        return this.OINITIALEDREFID$EDAUTHOR;
    }

    public void setOINITIALEDREFID$EDAUTHOR(String val) {

        this.OINITIALEDREFID$EDAUTHOR = val;
    }



    // Исходящее сообщение, на которое получен входящий ответ
    @Column(name = "OREFEDREFID.EDNO")
    public Long getOREFUNIQNUM$EDNO() {

        // These three properties keep the OREFUNIQNUM prefix in Java but map to OREFEDREFID
        // columns. Searches by property name and by column name therefore need different prefixes.
        return this.OREFUNIQNUM$EDNO;
    }

    public void setOREFUNIQNUM$EDNO(Long val) {

        this.OREFUNIQNUM$EDNO = val;
    }

    // Дата: Исходящее сообщение, на которое получен входящий ответ
    @Column(name = "OREFEDREFID.EDDATE")
    public LocalDate getOREFUNIQNUM$EDDATE() {

        return this.OREFUNIQNUM$EDDATE;
    }

    public void setOREFUNIQNUM$EDDATE(LocalDate val) {

        this.OREFUNIQNUM$EDDATE = val;
    }

    // Автор: Исходящее сообщение, на которое получен входящий ответ
    @Column(name = "OREFEDREFID.EDAUTHOR")
    public String getOREFUNIQNUM$EDAUTHOR() {

        return this.OREFUNIQNUM$EDAUTHOR;
    }

    public void setOREFUNIQNUM$EDAUTHOR(String val) {

        this.OREFUNIQNUM$EDAUTHOR = val;
    }


    @Column(name = "ID_PACKET", length = 38)
    public Long getID_PACKET() {

        return ID_PACKET;
    }

    public void setID_PACKET(Long val) {

        this.ID_PACKET = val;
    }

    /**
     * Not a column: the mark id is simply the primary key.
     */
    @Transient
    public Long getMarkLongID() {

        return getID();
    }

    /**
     * The raw type code is the row's label; the action dialogs and result alerts show it for a
     * single mail.
     */
    @Override
    public String getSimpleDocInfo() {

        return this.getCEDTYPE();
    }

    @Override
    @Transient
    @ProxyFor(columnName = "CEDTYPE")
    public Long getPrintType() {

        return Long.parseLong(this.getCEDTYPE().substring(2));
    }



}
