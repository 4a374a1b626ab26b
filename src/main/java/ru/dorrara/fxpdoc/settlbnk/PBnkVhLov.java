/*
 * Describes one row of a list of statement headers, each combined with its POT_MF portion and the
 * ACC_MF account name. The rows come from the native query registered under the entity's own name.
 * The query matches ACC_MF to POT_MF on account number, currency and IDSmr, and matches POT_MF to
 * BNK_VH on the portion id. It keeps only portions whose cPotPortion_Type is 'V'. The FIRST_ROWS
 * hint asks the Oracle optimizer to favour returning the first rows quickly. Annotations on the
 * getters give property access, as in PBnkVh.
 */
package ru.dorrara.fxpdoc.settlbnk;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.settlbnk.PBnkVhLov")
@NamedNativeQuery(
        name = "ru.dorrara.fxpdoc.settlbnk.PBnkVhLov",
        query = "SELECT /*+ FIRST_ROWS*/ H.ID, P.dPotDebarkat, H.dAbstractDate, H.cAbstractKind"
                + ", P.cPotCorAcc, P.cPotCur, P.iPotPortion, X.cAccName, P.IDSmr"
                + " FROM ACC_MF X, POT_MF P, BNK_VH H"
                + " WHERE X.cAccAcc = P.cPotCorAcc AND X.cAccCur = P.cPotCur AND X.IDSmr = P.IDSmr AND P.iPotID = H.IDPot AND P.cPotPortion_Type = 'V'")
public class PBnkVhLov implements Serializable {
    private static final long serialVersionUID = 23112018103141L;

    /**
     * Holds BNK_VH.ID, the same key that PBnkVh's query takes as its parameter.
     */
    private Long ID;
//от ПОТа
    private LocalDate DPOTDEBARKAT;
//от счета
    private String CPOTCORACC;
    /**
     * Read from ACC_MF through X.cAccName, not from the statement header.
     */
    private String CACCNAME;
    private String IDSMR;
    private String CPOTCUR;
    private Long IPOTPORTION;
//Выписки РКЦ
    private LocalDateTime DABSTRACTDATE;
    private String CABSTRACTKIND;

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        ID = val;
    }

    @Column(name = "DPOTDEBARKAT", nullable = false)
    public LocalDate getDPOTDEBARKAT() {
        return DPOTDEBARKAT;
    }

    public void setDPOTDEBARKAT(LocalDate val) {
        DPOTDEBARKAT = val;
    }

    @Column(name = "DABSTRACTDATE")
    public LocalDateTime getDABSTRACTDATE() {
        return DABSTRACTDATE;
    }

    public void setDABSTRACTDATE(LocalDateTime val) {
        DABSTRACTDATE = val;
    }

    @Column(name = "CPOTCORACC", length = 25)
    public String getCPOTCORACC() {
        return CPOTCORACC;
    }

    public void setCPOTCORACC(String val) {
        CPOTCORACC = val;
    }

    @Column(name = "CACCNAME", length = 500)
    public String getCACCNAME() {
        return CACCNAME;
    }

    public void setCACCNAME(String val) {
        CACCNAME = val;
    }

    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        IDSMR = val;
    }

    @Column(name = "CPOTCUR", nullable = false, length = 3)
    public String getCPOTCUR() {
        return CPOTCUR;
    }

    public void setCPOTCUR(String val) {
        CPOTCUR = val;
    }

    @Column(name = "IPOTPORTION", nullable = false, length = 38)
    public Long getIPOTPORTION() {
        return IPOTPORTION;
    }

    public void setIPOTPORTION(Long val) {
        IPOTPORTION = val;
    }

    @Column(name = "CABSTRACTKIND", nullable = false, length = 3)
    public String getCABSTRACTKIND() {
        return CABSTRACTKIND;
    }

    public void setCABSTRACTKIND(String val) {
        CABSTRACTKIND = val;
    }

}
