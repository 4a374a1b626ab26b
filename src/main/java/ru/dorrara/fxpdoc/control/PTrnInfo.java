/*
 * Read model of a transaction info row taken from V_TRN_INFO. It is identified by an action id and
 * linked to its transaction through the ITRNNUM and ITRNANUM pair. Each getter declares its column
 * name, nullability and length, and the persistence layer uses these when mapping rows.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

@Entity(
        name = "ru.dorrara.fxpdoc.control.PTrnInfo"
)
@PrimaryKeyJoinColumns({
    // The join columns have the same names on both sides, so ITRNNUM and ITRNANUM here hold the
    // parent transaction's number pair unchanged.
    @PrimaryKeyJoinColumn(name = "ITRNNUM", referencedColumnName = "ITRNNUM"),
    @PrimaryKeyJoinColumn(name = "ITRNANUM", referencedColumnName = "ITRNANUM")
})
@Table(
    name = "V_TRN_INFO"
)
public class PTrnInfo implements Serializable {

    // Changing this value stops instances serialized under the old value from being read back.
    private static final long serialVersionUID = 15112021124103L;

    private Long IDACTION;

    private String CDEFINT;

    private String CDESCRIPTION;

    private Long ITRNNUM;

    private Long ITRNANUM;

    private String CTRNINFO;

    public PTrnInfo() {
    }

    // IDACTION alone is the identifier, so the same transaction number pair can appear in several
    // rows with different actions.
    @Id
    @Column(name = "IDACTION", nullable = false, length = 38)
    public Long getIDACTION() {
        return this.IDACTION;
    }

    public void setIDACTION(Long val) {
        this.IDACTION = val;
    }

    @Column(name = "CDEFINT", nullable = false, length = 100)
    public String getCDEFINT() {
        return this.CDEFINT;
    }

    public void setCDEFINT(String val) {
        this.CDEFINT = val;
    }

    @Column(name = "CDESCRIPTION", nullable = false, length = 60)
    public String getCDESCRIPTION() {
        return this.CDESCRIPTION;
    }

    public void setCDESCRIPTION(String val) {
        this.CDESCRIPTION = val;
    }

    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        return this.ITRNNUM;
    }

    public void setITRNNUM(Long val) {
        this.ITRNNUM = val;
    }

    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        return this.ITRNANUM;
    }

    public void setITRNANUM(Long val) {
        this.ITRNANUM = val;
    }

    // CTRNINFO is the only nullable column here; every other getter declares nullable=false.
    @Column(name = "CTRNINFO", length = 2000)
    public String getCTRNINFO() {
        return this.CTRNINFO;
    }

    public void setCTRNINFO(String val) {
        this.CTRNINFO = val;
    }

}
