/*
 * Maps rows of the view V_TRR_ATTR as an entity. It adds the ID_TRR key to the attribute columns
 * inherited from PTrnAttr.
 */
package ru.dorrara.fxpdoc.trrlist;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import ru.dorrara.bicomp.table.PTrnAttr;

//@formatter:off
/**
 * Класс для сущности PVTrrAttr
 *
 * Представление: V_TRR_ATTR
 * PrimaryKey: ID_TRR
 *
 * Массив атрибутов транзакции.
 */
@Entity(name = "ru.dorrara.fxpdoc.trrlist.PVTrrAttr")
@Table(name = "V_TRR_ATTR")
@PrimaryKeyJoinColumn(name = "ID_TRR", referencedColumnName = "ID")
//@formatter:on
public class PVTrrAttr extends PTrnAttr {
    private static final long serialVersionUID = 1L;
    private Long ID_TRR;

    /**
     * The mapping annotations sit on the getter, so the provider reads and writes ID_TRR through
     * these accessors. Rows with the same ID_TRR are treated as one entity.
     */
    @Id
    @Column(name = "ID_TRR")
    public Long getID_TRR() {
        return ID_TRR;
    }

    public void setID_TRR(Long ID_TRR) {
        this.ID_TRR = ID_TRR;
    }
}
