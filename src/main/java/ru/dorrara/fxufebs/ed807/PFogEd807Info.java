/*
 * Maps rows of FOG_ED807, one per loaded BIC directory ED807, through getters that carry the
 * column annotations. ViewFogEd807InfoController lists them by DBUSINESSDAY, DEDDATE and IEDNO,
 * each descending.
 */
package ru.dorrara.fxufebs.ed807;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** The header of a BIC directory ED807 loaded: its identification, kind, reason and day. */
@Table(name = "FOG_ED807")
public class PFogEd807Info implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * IEDNO, DEDDATE and CEDAUTHOR together identify the ED, like PUin's EDNo, EDDate and
     * EDAuthor.
     */
    @Getter(onMethod = @__(@Column(name = "IEDNO"))) @Setter private Long IEDNO;
    @Getter(onMethod = @__(@Column(name = "DEDDATE"))) @Setter private LocalDate DEDDATE;
    @Getter(onMethod = @__(@Column(name = "CEDAUTHOR"))) @Setter private String CEDAUTHOR;
    @Getter(onMethod = @__(@Column(name = "CCREATIONREASON"))) @Setter private String CCREATIONREASON;
    /**
     * Unlike the other dates this is a java.util.Date, so it keeps the time of day as well as the
     * day.
     */
    @Getter(onMethod = @__(@Column(name = "DCREATIONDATETIME"))) @Setter private Date DCREATIONDATETIME;
    @Getter(onMethod = @__(@Column(name = "CINFOTYPECODE"))) @Setter private String CINFOTYPECODE;
    @Getter(onMethod = @__(@Column(name = "DBUSINESSDAY"))) @Setter private LocalDate DBUSINESSDAY;
    @Getter(onMethod = @__(@Column(name = "IDIRECTORYVERSION"))) @Setter private Long IDIRECTORYVERSION;
}
