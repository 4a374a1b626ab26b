/*
 * Maps one row per distinct DP_DOC_MF document type to the report name that PRDOC.Get_Report_Name
 * returns for that type.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Данные по документу <br>
 * FROM DP_DOC_MF
 */
@Entity(name = "ru.dorrara.fxpdoc.kostrep.PDpDocReportType")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PDpDocReportType",
        query = "SELECT DISTINCT iType, PRDOC.Get_Report_Name (iType) AS cReportName FROM DP_DOC_MF")
public class PDpDocReportType implements Serializable
{

    private static final long serialVersionUID = 1L;

    private Long ITYPE;
    private String CREPORTNAME;

    public PDpDocReportType()
    {
    }

    /**
     * ITYPE is the only column marked as the key.
     */
    @Id
    @Column(name = "ITYPE", nullable = false, length = 3)
    public Long getITYPE()
    {
        return this.ITYPE;
    }

    public void setITYPE(Long val)
    {
        this.ITYPE = val;
    }

    @Column(name = "CREPORTNAME", length = 4000)
    public String getCREPORTNAME()
    {
        return this.CREPORTNAME;
    }

    public void setCREPORTNAME(String val)
    {
        this.CREPORTNAME = val;
    }
}
