/*
 * Maps the ID_TRR key column onto the fields inherited from PCtti. As a mapped superclass it is
 * not an entity on its own. Its annotated getters give entity subclasses their column mapping.
 */
package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * ID_TRR is joined to the parent's ID column, as the primary key join annotation declares.
 */
@Table(name = "TRR_CTTI")
@PrimaryKeyJoinColumn(name = "ID_TRR", referencedColumnName = "ID")
@MappedSuperclass
public class PTrrCtti extends PCtti implements Serializable {
    private static final long serialVersionUID = 20062018L;

    /** Номер транзакции. */
    private Long ID_TRR;

    /**
     * Номер транзакции.
     *
     * @return значение ID транзакций.
     */
    @Id
    @Column(name = "ID_TRR", nullable = false, length = 38)
    public Long getID_TRR() {
        return ID_TRR;
    }

    /**
     * Номер транзакции.
     *
     * @param val значение ID транзакци.
     */

    public void setID_TRR(Long val) {
        this.ID_TRR = val;
    }
}
