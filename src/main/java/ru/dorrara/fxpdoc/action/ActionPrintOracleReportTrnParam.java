/*
 * Holds the parameters of a report print call for a transaction as plain fields. Each field is
 * read through a getter annotated with @Column under the field's own name and written through a
 * matching setter, alongside whatever the abstract parent contributes. Setters store values
 * exactly as given, including null. CopyCount is the only value whose getter does more than return
 * its field.
 */
package ru.dorrara.fxpdoc.action;

import javax.persistence.Column;

import ru.dorrara.utils.U;

/**
 * Adds no behaviour beyond the accessors; the no-argument constructor only delegates to the
 * parent.
 */
public class ActionPrintOracleReportTrnParam extends ActionPrintOracleReportAbstractParam {
    private Long   TRN_Num   ;
    private Long   TRN_ANum  ;
    /**
     * Stored as given, null included; the 2L that getCopyCount passes to U.nvl is never written
     * back into this field.
     */
    private Long   CopyCount ;
    private String IdSmr     ;
    private String SumDoc    ;
    private String SumDocC   ;
    private String VdcText2  ;
    private String Purp      ;
    private String VdcText2Cred;
    private Long   TPrint29;
    
    public ActionPrintOracleReportTrnParam(){
        super();
    }

    //-- Getters/Setters --//


    @Column(name = "TRN_Num")
    public Long getTRN_Num() {
        return TRN_Num;
    }

    public void setTRN_Num(Long TRN_Num) {
        this.TRN_Num = TRN_Num;
    }


    @Column(name = "TRN_ANum")
    public Long getTRN_ANum() {
        return TRN_ANum;
    }

    public void setTRN_ANum(Long TRN_ANum) {
        this.TRN_ANum = TRN_ANum;
    }


    /**
     * The column is declared nullable = false although the field itself may hold null; the getter
     * returns the result of U.nvl over the field and 2L, not the raw field.
     */
    @Column(name = "CopyCount", nullable = false)
    public Long getCopyCount() {
        return U.nvl(CopyCount, 2L);
    }

    public void setCopyCount(Long CopyCount) {
        this.CopyCount = CopyCount;
    }


    @Column(name = "IdSmr")
    public String getIdSmr() {
        return IdSmr;
    }

    public void setIdSmr(String IdSmr) {
        this.IdSmr = IdSmr;
    }


    @Column(name = "SumDoc")
    public String getSumDoc() {
        return SumDoc;
    }

    public void setSumDoc(String SumDoc) {
        this.SumDoc = SumDoc;
    }


    @Column(name = "SumDocC")
    public String getSumDocC() {
        return SumDocC;
    }

    public void setSumDocC(String SumDocC) {
        this.SumDocC = SumDocC;
    }


    @Column(name = "VdcText2")
    public String getVdcText2() {
        return VdcText2;
    }

    public void setVdcText2(String VdcText2) {
        this.VdcText2 = VdcText2;
    }


    @Column(name = "Purp")
    public String getPurp() {
        return Purp;
    }

    public void setPurp(String Purp) {
        this.Purp = Purp;
    }


    @Column(name = "VdcText2Cred")
    public String getVdcText2Cred() {
        return VdcText2Cred;
    }

    public void setVdcText2Cred(String VdcText2Cred) {
        this.VdcText2Cred = VdcText2Cred;
    }

    @Column(name = "TPrint29")
    public Long getTPrint29() {
        return TPrint29;
    }

    public void setTPrint29(Long TPrint29) {
        this.TPrint29 = TPrint29;
    }
}
