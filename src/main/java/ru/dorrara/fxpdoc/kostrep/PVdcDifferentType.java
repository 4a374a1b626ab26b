/*
 * Read-only entity filled by a named native query over TRN_MF. Like the transaction-type report
 * query, it pairs each type with a report name and the orientation preference, but each row also
 * carries the iTrnNumAnc and iTrnANumAnc values. The date passed to PRDOC.Get_Report_Name is not
 * the row's own date: Nvl picks dTrnDoc, or dTrnCreate when dTrnDoc is null, and the Case maps it
 * to one of two fixed dates. So every document on the same side of the cutoff gets the same report
 * name for its type.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.kostrep.PVdcDifferentType")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PVdcDifferentType",
        query = "SELECT DISTINCT iTrnNumAnc, iTrnANumAnc, iTrnType,"
                + " PRDOC.Get_Report_Name (iTrnType, ~"
                + "Case When Nvl (dTrnDoc,dTrnCreate) >= Date '2014-11-01' then Date '2014-11-01' Else Date '2014-10-31' End~) AS cReportName,"
                + "PREF.Get_PrefUpper ('CASH.ORIENTATION', 'P') AS cOrientation FROM TRN_MF")

public class PVdcDifferentType implements Serializable {

    private Long ITRNNUMANC;
    private Long ITRNANUMANC;
    private Long ITRNTYPE;
    private String CREPORTNAME;
    private String CORIENTATION;

    public PVdcDifferentType() {
        super();
    }

    @Id
    @Column(name = "ITRNNUMANC", length = 12)
    public Long getITRNNUMANC() {
        return ITRNNUMANC;
    }

    public void setITRNNUMANC(Long val) {
        this.ITRNNUMANC = val;
    }

    @Id
    @Column(name = "ITRNANUMANC", length = 12)
    public Long getITRNANUMANC() {
        return ITRNANUMANC;
    }

    public void setITRNANUMANC(Long val) {
        this.ITRNANUMANC = val;
    }

    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    public void setITRNTYPE(Long val) {
        this.ITRNTYPE = val;
    }

    @Column(name = "CREPORTNAME", length = 4000)
    public String getCREPORTNAME() {
        return CREPORTNAME;
    }

    public void setCREPORTNAME(String val) {
        this.CREPORTNAME = val;
    }

    @Column(name = "CORIENTATION", length = 4000)
    public String getCORIENTATION() {
        return CORIENTATION;
    }

    public void setCORIENTATION(String val) {
        this.CORIENTATION = val;
    }
}
