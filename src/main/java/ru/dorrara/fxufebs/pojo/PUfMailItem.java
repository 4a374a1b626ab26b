/*
 * Maps the listing columns of UF_MAIL, without the XML body that PUfMail carries. The
 * packet-content and linked-mail panes fill their tables with these rows.
 */
package ru.dorrara.fxufebs.pojo;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A UFEBS mail as lists show it: the identification of its ED, its direction and state. */
@Table(name = "UF_MAIL")
public class PUfMailItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "ID")})) @Setter private Long ID;
    @Getter(onMethod = @__(@Column(name = "CEDTYPE"))) @Setter private String CEDTYPE;
    @Getter(onMethod = @__(@Column(name = "CMAILTYPE"))) @Setter private String CMAILTYPE;
    /**
     * IEDNO, DEDDATE and IEDAUTHOR identify the ED; the linked-mail filter matches them against
     * another mail's REF_EDNO, REF_EDDATE and REF_EDAUTHOR.
     */
    @Getter(onMethod = @__(@Column(name = "IEDNO"))) @Setter private Long IEDNO;
    @Getter(onMethod = @__(@Column(name = "DEDDATE"))) @Setter private LocalDate DEDDATE;
    @Getter(onMethod = @__(@Column(name = "IEDAUTHOR"))) @Setter private String IEDAUTHOR;
    /**
     * UfMailWriter enters each new outgoing mail with '1' here and 'O' in CMAILTYPE.
     */
    @Getter(onMethod = @__(@Column(name = "CMAILDRAFT"))) @Setter private String CMAILDRAFT;
}
