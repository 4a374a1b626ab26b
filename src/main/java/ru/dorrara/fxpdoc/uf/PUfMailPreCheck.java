/*
 * Maps one row of UF_MAIL_PRE_CHECK, which records the pre-check state of a mail within one check
 * group: check time, inspector, message text and a reason flag. The key is composite, with both
 * IDMAIL and IDGROUP marked @Id, so one mail can have one row per group. IDMAIL also joins to the
 * ID column of the parent table. Values are read and written only through the annotated getters
 * and setters.
 */
package ru.dorrara.fxpdoc.uf;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * The persistent class for the UF_MAIL_PRE_CHECK database table.
 */
@Entity(name = "ru.dorrara.fxpdoc.uf.PUfMailPreCheck")
@Table(name = "UF_MAIL_PRE_CHECK")
@PrimaryKeyJoinColumn(name = "IDMAIL", referencedColumnName = "ID")
public class PUfMailPreCheck implements Serializable{

    private static final long serialVersionUID = 21082019095506L;
    // Поля базовой таблицы
    private Long IDMAIL;
    private Long IDGROUP;
    private LocalDateTime DTCHECK;
    private String CINSPECTOR;
    private String CMESSAGE;
    private String CREASON;

    public PUfMailPreCheck() {
    }

    /**
     * Mapping annotations sit on the getters, so JPA uses property access here. A new mapped value
     * needs an annotated getter; an annotation on a field would not map it.
     */
    @Id
    @Column(name = "IDMAIL", nullable = false, length = 38)
    public Long getIDMAIL() {

        return IDMAIL;
    }

    public void setIDMAIL(Long val) {

        this.IDMAIL = val;
    }

    @Id
    @Column(name = "IDGROUP", nullable = false, length = 38)
    public Long getIDGROUP() {

        return IDGROUP;
    }

    public void setIDGROUP(Long val) {

        this.IDGROUP = val;
    }

    @Column(name = "DTCHECK")
    public LocalDateTime getDTCHECK() {

        return DTCHECK;
    }
    public void setDTCHECK(LocalDateTime val) {

        this.DTCHECK = val;
    }

    @Column(name = "CINSPECTOR", length = 30)
    public String getCINSPECTOR() {

        return this.CINSPECTOR;
    }

    public void setCINSPECTOR(String val) {

        this.CINSPECTOR = val;
    }

    @Column(name = "CMESSAGE", length = 2000)
    public String getCMESSAGE() {

        return this.CMESSAGE;
    }

    public void setCMESSAGE(String val) {

        this.CMESSAGE = val;
    }

    /**
     * The column definition is an SQL DECODE that yields NULL for a null reason and '1' for any
     * other value. Where this expression is applied, the reason comes back as a flag and not as
     * its text.
     */
    @Column(name = "CREASON", columnDefinition = "DECODE (CREASON, NULL, NULL, '1')")
    public String getCREASON() {

        return this.CREASON;
    }

    public void setCREASON(String val) {

        this.CREASON = val;
    }

}
