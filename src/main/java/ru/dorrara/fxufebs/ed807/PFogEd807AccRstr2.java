package ru.dorrara.fxufebs.ed807;

import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * The account restrictions of a participant as a whole: the same rows as
 * {@link PFogEd807AccRstr}, following the participant by CBIC alone.
 */
@Entity(name = "ru.dorrara.fxufebs.ed807.PFogEd807AccRstr2")
@Table(name = "FOG_ED807_ACCRSTR")
@PrimaryKeyJoinColumn(name = "CBIC", referencedColumnName = "CBIC")
public class PFogEd807AccRstr2 extends PFogEd807AccRstr {
    /**
     * Its own entity name keeps it apart from the parent, which maps the same table with a
     * two-column join.
     */
    private static final long serialVersionUID = 1L;
}
