/*
 * Extends PTrnAttr with an ID_TRM key read from V_TRM_ATTR, which @PrimaryKeyJoinColumn names as
 * the column referencing ID. The entity name ends in PTrmAttr rather than the class name, so JPQL
 * uses that name.
 */
package ru.dorrara.fxpdoc.trmlist;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import ru.dorrara.bicomp.table.PTrnAttr;

@Entity(name = "ru.dorrara.fxpdoc.trmlist.PTrmAttr")
@Table(name = "V_TRM_ATTR")
@PrimaryKeyJoinColumn(name="ID_TRM", referencedColumnName="ID")
public class PVTrmAttr extends PTrnAttr {
    private static final long serialVersionUID = 1L;
    private Long ID_TRM;

    @Id
    @Column(name = "ID_TRM")
    public Long getID_TRM() {
        return ID_TRM;
    }

    public void setID_TRM(Long ID_TRM) {
        this.ID_TRM = ID_TRM;
    }
}
