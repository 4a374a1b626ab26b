/*
 * Extends the correspondent account row with DPOTDEBARKAT, a date taken from the portion record.
 * It declares its own RG_CORACCS and RG_CORACCS_MF queries, which list distinct base-currency
 * accounts referenced by portions in the v_xbnk_new views.
 */
package ru.dorrara.fxpdoc.settleca;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxdebarkat.debarkat.PCorAccNew")
@NamedNativeQueries ({
    // The aliases cMcaAcc and cMcaCur let the inherited properties receive the portion's account
    // and currency. The plain variant joins xacc for the name, while the MF variant computes the
    // name with ACC_INFO.Get_AccName and keeps only accounts present in xmca_mf.
    @NamedNativeQuery (
            name = "RG_CORACCS",
            query = "select /*+rule*/P.cPotCorAcc AS cMcaAcc, P.dPotDebarkat, A.cAccName, P.cPotCur AS cMcaCur, P.IDSmr " +
                    "from xacc a," +
                    "(select distinct p.cpotcoracc, p.cpotcur, p.idsmr, p.dpotdebarkat " +
                    "from v_xbnk_new b, " +
                    "pot p " +
                    "where b.ibnkportionid = p.ipotid " +
                    "and p.cpotcur = UTIL.Get_Base_Cur () " +
                    ") p " +
                    "where p.cpotcoracc = a.caccacc " +
                    "and p.cpotcur = a.cacccur " +
                    "and a.idsmr=p.idsmr"
    ),
    @NamedNativeQuery (
            name = "RG_CORACCS_MF",
            query = "select /*+rule*/P.cPotCorAcc AS cMcaAcc, P.dPotDebarkat, CAST (ACC_INFO.Get_AccName (p.cpotcoracc, p.cpotcur, p.idsmr) AS VARCHAR2 (~500~)) cAccName, P.cPotCur AS cMcaCur, P.IDSmr " +
                    "from (select distinct p.cpotcoracc, p.cpotcur, p.idsmr, p.dpotdebarkat " +
                    "from v_xbnk_new_mf b, " +
                    "pot_mf p " +
                    "where b.ibnkportionid = p.ipotid " +
                    "and p.cpotcur = UTIL.Get_Base_Cur ()" +
                    ") p " +
                    "where exists (select null from xmca_mf a where p.cpotcoracc = a.cmcaacc  and p.cpotcur = a.cmcacur and a.idsmr=p.idsmr )"
    )
})

public class PCorAccNew extends PCorAcc {
    private static final long serialVersionUID = 1L;

    private LocalDate DPOTDEBARKAT;

    // The inner select is distinct over account, currency, branch and this date, so one account
    // yields one row per distinct date.
    @Column (name = "DPOTDEBARKAT")
    public LocalDate getDPOTDEBARKAT() {
        return DPOTDEBARKAT;
    }
    public void setDPOTDEBARKAT(LocalDate val){
        this.DPOTDEBARKAT = val;
    }
}
