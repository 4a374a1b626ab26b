/*
 * Maps rows of the V_DP_XATTR view as a JPA entity extending PTrnAttr. Its IDDOC column joins to
 * the parent's ID column and also serves as this entity's identifier.
 */
package ru.dorrara.fxpdoc.dp_doc;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import ru.dorrara.bicomp.table.PTrnAttr;

@Entity(name = "ru.dorrara.fxpdoc.dp_doc.PVDpXAttr")
@Table(name = "V_DP_XATTR")
@PrimaryKeyJoinColumn(name = "IDDOC", referencedColumnName = "ID")
public class PVDpXAttr extends PTrnAttr {
    private static final long serialVersionUID = 1L;

    private Long IDDOC;

    /** Cтандартный конструктор. */
    public PVDpXAttr() {
    }

    @Id
    @Column(name = "IDDOC")
    public Long getIDDOC() {
        return IDDOC;
    }

    public void setIDDOC(Long IDDOC) {
        this.IDDOC = IDDOC;
    }
}
