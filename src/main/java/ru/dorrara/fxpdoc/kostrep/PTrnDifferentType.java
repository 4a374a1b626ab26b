/*
 * Maps each TRN_MF row, with its two keys and type, to a report name. Types 16 and 17 whose
 * currencies cTrnCur and cTrnCurC differ use report type 20. Every other row uses its own type
 * together with dTrnDoc, or dTrnCreate when dTrnDoc is null. For example, a type 16 row with two
 * different currencies gives Get_Report_Name(20, date). If either currency is NULL the comparison
 * is not true, so the ELSE branch applies.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Данные по документу <br>
 * FROM TRN_MF
 */
@Entity(name = "ru.dorrara.fxpdoc.kostrep.PTrnDifferentType")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PTrnDifferentType",
        query = "SELECT iTrnNum ,iTrnANum,iTrnType,CASE WHEN iTrnType in (16, 17) AND cTrnCur != cTrnCurC THEN PRDOC.Get_Report_Name (20, Nvl(dTrnDoc,dTrnCreate))ELSE PRDOC.Get_Report_Name (iTrnType,Nvl(dTrnDoc,dTrnCreate),Case When iTrnType In (6,7,8) And Nvl(cTrnVo,IDOC_UTIL.Get_DefaultVO(iTrnType)) = '18' then KO_AP.IsAccCash(cTrnAccD,cTrnCur,3,25) + KO_AP.IsAccCash(cTrnAccC,cTrnCurC,3,25) Else 0 End) END AS cReportName FROM TRN_MF")
public class PTrnDifferentType implements Serializable
{

    private static final long serialVersionUID = 1L;

    private Long ITRNNUM;
    private Long ITRNANUM;
    private Long ITRNTYPE;
    private String CREPORTNAME;

    public PTrnDifferentType()
    {
    }

    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM()
    {
        return this.ITRNNUM;
    }

    public void setITRNNUM(Long val)
    {
        this.ITRNNUM = val;
    }

    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM()
    {
        return this.ITRNANUM;
    }

    public void setITRNANUM(Long val)
    {
        this.ITRNANUM = val;
    }

    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE()
    {
        return this.ITRNTYPE;
    }

    public void setITRNTYPE(Long val)
    {
        this.ITRNTYPE = val;
    }

    /**
     * For types 6, 7 and 8, when cTrnVo (or IDOC_UTIL.Get_DefaultVO of the type when cTrnVo is
     * null) equals '18', the query passes a third argument: the sum of KO_AP.IsAccCash for the
     * debit and credit accounts. All other rows pass 0.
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
