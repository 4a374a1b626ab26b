/*
 * Entity for a pre-check of a transaction by a control group: who checked it, when, the message,
 * the reason and the group's name. Rows are loaded through a named native query that joins
 * TRN_PRE_CHECK with CTL_GROUP. INUM, IANUM and IDGROUP together identify each check.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;

@Entity(
        name = "ru.dorrara.fxpdoc.control.PTrnPreCheck"
)
@PrimaryKeyJoinColumns({
    // INUM and IANUM link the check to the parent transaction's ITRNNUM and ITRNANUM, in that
    // order.
    @PrimaryKeyJoinColumn(name = "INUM", referencedColumnName = "ITRNNUM"),
    @PrimaryKeyJoinColumn(name = "IANUM", referencedColumnName = "ITRNANUM")
})
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.control.PTrnPreCheck", query = "SELECT INUM, IANUM, IDGROUP, DTCHECK, CINSPECTOR, CMESSAGE, CREASON, CDESCRIPTION CGROUPNAME FROM TRN_PRE_CHECK JOIN CTL_GROUP ON (ID = IDGroup)")
public class PTrnPreCheck implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long INUM;

    private Long IANUM;

    private Long IDGROUP;

    private LocalDateTime DTCHECK;

    private String CINSPECTOR;

    private String CMESSAGE;

    private String CREASON;

    private String CGROUPNAME;


    public PTrnPreCheck() {
    }

    // The key is composite, so the same transaction can carry one check from each group, but only
    // one per group.
    @Id
    @Column(name = "INUM", nullable = false, length = 12)
    public Long getINUM() {
        return this.INUM;
    }

    public void setINUM(Long val) {
        this.INUM = val;
    }

    @Id
    @Column(name = "IANUM", nullable = false, length = 12)
    public Long getIANUM() {
        return this.IANUM;
    }

    public void setIANUM(Long val) {
        this.IANUM = val;
    }

    @Id
    @Column(name = "IDGROUP", nullable = false, length = 38)
    public Long getIDGROUP() {
        return this.IDGROUP;
    }

    public void setIDGROUP(Long val) {
        this.IDGROUP = val;
    }

    // DTCHECK declares no nullable=false, so a check row may have no time.
    @Column(name = "DTCHECK")
    public LocalDateTime getDTCHECK() {
        return this.DTCHECK;
    }

    public void setDTCHECK(LocalDateTime val) {
        this.DTCHECK = val;
    }

    @Column(name = "CINSPECTOR", length = 30)
    public String getCINSPECTOR() {
        return this.CINSPECTOR;
    }

    public void setCINSPECTOR(String val) {
        this.CINSPECTOR = val;
    }

    @Column(name = "CMESSAGE", length = 2000)
    public String getCMESSAGE() {
        return this.CMESSAGE;
    }

    public void setCMESSAGE(String val) {
        this.CMESSAGE = val;
    }

    @Column(name = "CREASON", length = 2000)
    public String getCREASON() {
        return this.CREASON;
    }

    public void setCREASON(String val) {
        this.CREASON = val;
    }

    // This value comes from the query's CDESCRIPTION alias rather than from a column stored under
    // this name.
    @Column(name = "CGROUPNAME", length = 2000)
    public String getCGROUPNAME() {
        return this.CGROUPNAME;
    }

    public void setCGROUPNAME(String val) {
        this.CGROUPNAME = val;
    }
}
