/*
 * Maps each DP_DOC_MF document through the named native query to its ID, its iType and a report
 * name that PRDOC.Get_Report_Name computes from iType.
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
@Entity(name = "ru.dorrara.fxpdoc.kostrep.PDpDocDifferentType")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PDpDocDifferentType",
        query = "SELECT ID, iType, PRDOC.Get_Report_Name (iType) AS cReportName FROM DP_DOC_MF")
public class PDpDocDifferentType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long ID;
    private Long ITYPE;
    private String CREPORTNAME;

    public PDpDocDifferentType()
    {
    }

    /**
     * The document ID is the only key column, so each row stands for one document.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 12)
    public Long getID()
    {
        return this.ID;
    }

    public void setID(Long val)
    {
        this.ID = val;
    }

    @Column(name = "ITYPE", nullable = false, length = 3)
    public Long getITYPE()
    {
        return this.ITYPE;
    }

    public void setITYPE(Long val)
    {
        this.ITYPE = val;
    }

    /**
     * Not marked non-null, since it holds a function result rather than a stored column.
     */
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
