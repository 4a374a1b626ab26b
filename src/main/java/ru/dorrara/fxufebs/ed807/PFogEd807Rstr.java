/*
 * Maps FOG_ED807_RSTR, one row per restriction code of a participant. A participant's rows follow
 * it through the primary-key join on CBIC.
 */
package ru.dorrara.fxufebs.ed807;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A restriction on a participant of the BIC directory ED807 (code of kind Rstr) and its date. */
@Entity(name = "ru.dorrara.fxufebs.ed807.PFogEd807Rstr")
@Table(name = "FOG_ED807_RSTR")
@PrimaryKeyJoinColumn(name = "CBIC", referencedColumnName = "CBIC")
public class PFogEd807Rstr implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "CBIC", length = 9, nullable = false)})) @Setter private String CBIC;
    @Getter(onMethod = @__({@Id, @Column(name = "CRSTR", length = 4, nullable = false)})) @Setter private String CRSTR;
    @Getter(onMethod = @__(@Column(name = "DRSTRDATE"))) @Setter private LocalDate DRSTRDATE;
}
