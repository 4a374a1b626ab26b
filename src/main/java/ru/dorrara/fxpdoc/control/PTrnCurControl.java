/*
 * Entity for table TRN_CUR_CONTROL, mapped as a subtype of PCurControl. Its INUM and IANUM columns
 * join to the parent's ITRNNUM and ITRNANUM. Rows are identified by ROWID together with the two
 * numbers.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

import ru.dorrara.db.entity.DBReturningValue;

@Entity(
    name = "ru.dorrara.fxpdoc.control.PTrnCurControl"
)
@Table(
    name = "TRN_CUR_CONTROL"
)
@PrimaryKeyJoinColumns({
    // The join pairs are matched in order: INUM to ITRNNUM and IANUM to ITRNANUM. Swapping them
    // would link a row to a different parent.
    @PrimaryKeyJoinColumn(name = "INUM", referencedColumnName = "ITRNNUM"),
    @PrimaryKeyJoinColumn(name = "IANUM", referencedColumnName = "ITRNANUM")
})
public class PTrnCurControl extends PCurControl {

    private static final long serialVersionUID = 3L;

    private String ROWID;

    private Long INUM;

    private Long IANUM;

    public PTrnCurControl() {
    }

    // insertable=false keeps ROWID out of INSERT statements, so any value set on it before an
    // insert is not written.
    @Id @DBReturningValue @Column(name = "ROWID", insertable = false)
    public String getROWID() {
        return this.ROWID;
    }

    public void setROWID(String val) {
        this.ROWID = val;
    }

    // Both numbers are declared not nullable with length 12, so a row cannot be written until INUM
    // and IANUM are set.
    @Id @Column(name = "INUM", nullable = false, length = 12)
    public Long getINUM() {
        return this.INUM;
    }

    public void setINUM(Long val) {
        this.INUM = val;
    }

    @Id @Column(name = "IANUM", nullable = false, length = 12)
    public Long getIANUM() {
        return this.IANUM;
    }

    public void setIANUM(Long val) {
        this.IANUM = val;
    }

}
