package ru.dorrara.fxufebs.ed807;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A SWIFT BIC of a participant of the BIC directory ED807; rows follow the participant by CBIC. */
@Entity(name = "ru.dorrara.fxufebs.ed807.PFogEd807Swbic")
@Table(name = "FOG_ED807_SWBIC")
@PrimaryKeyJoinColumn(name = "CBIC", referencedColumnName = "CBIC")
public class PFogEd807Swbic implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key is BIC plus SWIFT BIC, so one participant may hold several. CSWBIC allows 11
     * characters, the long form of a SWIFT BIC.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "CBIC", length = 9, nullable = false)})) @Setter private String CBIC;
    @Getter(onMethod = @__({@Id, @Column(name = "CSWBIC", length = 11, nullable = false)})) @Setter private String CSWBIC;
    /** "1" for the participant's SWIFT BIC used by default. */
    @Getter(onMethod = @__(@Column(name = "CDEFAULTSWBIC", length = 1))) @Setter private String CDEFAULTSWBIC;
}
