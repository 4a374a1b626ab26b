/*
 * Read-only JPA entity filled by a named native query over TRN_MF rather than mapped to a table.
 * Each row pairs a transaction type with the report name from PRDOC.Get_Report_Name and an
 * orientation value from PREF.Get_PrefUpper. The report-name call gets the document date, or the
 * creation date when that is null through Nvl. For types 6, 7 and 8 with operation code '18', it
 * also gets the sum of two KO_AP.IsAccCash results for the debit and credit accounts; every other
 * row passes 0. DISTINCT collapses repeated combinations.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.kostrep.PTrnReportType")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PTrnReportType",
        query = "SELECT DISTINCT iTrnType, "
                + "      PRDOC.Get_Report_Name (iTrnType,"
                + "                             Nvl (dTrnDoc, dTrnCreate),"
                + "                             Case"
                + "                                   When iTrnType In (6, 7, 8) And Nvl(cTrnVo, IDOC_UTIL.Get_DefaultVO(iTrnType)) = '18' then "
                + "                                       KO_AP.IsAccCash (cTrnAccD, cTrnCur, 3, 25) + "
                + "                                        KO_AP.IsAccCash (cTrnAccC, cTrnCurC, 3, 25)"
                + "                                  Else "
                + "                                        0"
                + "                             End ) AS cReportName, "
                + "      PREF.Get_PrefUpper ('CASH.ORIENTATION', 'P') AS cOrientation "
                + "FROM TRN_MF")
public class PTrnReportType implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long ITRNTYPE;
    private String CREPORTNAME;
    private String CORIENTATION;

    public PTrnReportType() {
        super();
    }


    /**
     * The transaction type is the identifier, and the names of the columns the query returns must
     * match ITRNTYPE, CREPORTNAME and CORIENTATION for the fields to be filled.
     */
    @Id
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

    /**
     * A single character holds the value PREF.Get_PrefUpper returns for 'CASH.ORIENTATION' with
     * 'P' as its second argument.
     */
    @Column(name = "CORIENTATION", length = 1)
    public String getCORIENTATION() {
        return CORIENTATION;
    }

    public void setCORIENTATION(String val) {
        this.CORIENTATION = val;
    }

}
