/*
 * Maps one bank statement header row, plus three columns of its POT_MF record, as a JPA entity
 * filled by the native query registered under the name "def". That query joins BNK_VH to POT_MF on
 * P.iPotID = V.IDPot. It binds its single positional parameter to ID and selects each mapped
 * column under the name used in the getters' @Column annotations. The two transient getters add
 * the regular and FPS turnovers through the null-tolerant sum helper.
 */
package ru.dorrara.fxpdoc.settlbnk;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

/**
 * The entity name is the fully qualified class name, so lookups by entity name must use that whole
 * string. The join supplies the currency, correspondent account and IDSmr that belong to the row's
 * IDPOT.
 */
@Entity(name = "ru.dorrara.fxpdoc.settlbnk.PBnkVh")
@NamedNativeQuery(
        name = "def",
        query = "SELECT ID, IDPOT, CBIC, CNAME, CACC, CACCNAME, DLASTMOVETDATE, DTRANSDATE, DABSTRACTDATE"
                + ", MENTERBAL, MOUTBAL, MDEBITSUM, MCREDITSUM, MRESERVEDSUM, MCREDITLIMITSUM, MGIVECREDITSUM"
                + ", CABSTRACTKIND, IDAYNO, CPARTAGGREGATEID, CPARTLOAD"
                + ", MARRESTSUM, MFPSLIQUIDITY, MENTERBALANCE, MCURRENTBALANCE"
                + ", MFPSCREDITSUM, MFPSDEBETSUM, P.cPotCorAcc, P.cPotCur, P.IDSmr"
                + " FROM BNK_VH V JOIN POT_MF P ON (P.iPotID=V.IDPot)"
                + " WHERE ID = ?")
public class PBnkVh implements Serializable {
    private static final long serialVersionUID = 22112018175016L;

    /**
     * Primary key, and the column that the query's only parameter is compared with.
     */
    private Long ID;
    private Long IDPOT;
    private String CBIC;
    private String CNAME;
    private String CACC;
    private String CACCNAME;
    private LocalDate DLASTMOVETDATE;
    /**
     * The totals controller shows fields named MENTERBAL, MDEBITSUM, MCREDITSUM and MOUTBAL. It
     * compares each one with the value of the same name returned by ACC_INFO.Get_AcrTurnMargin for
     * this row.
     */
    private BigDecimal MENTERBAL;
    private LocalDate DTRANSDATE;
    private BigDecimal MOUTBAL;
    private BigDecimal MDEBITSUM;
    private BigDecimal MCREDITSUM;
    private BigDecimal MRESERVEDSUM;
    private BigDecimal MCREDITLIMITSUM;
    private BigDecimal MGIVECREDITSUM;
    /**
     * The totals controller treats the value "0" as a final statement, and only for such rows
     * marks a mismatched total as an error.
     */
    private String CABSTRACTKIND;
    private LocalDate DABSTRACTDATE;
    private Long IDAYNO;
    private String CPARTAGGREGATEID;
    private String CPARTLOAD;
    private BigDecimal MARRESTSUM;
    private BigDecimal MFPSLIQUIDITY;
    private BigDecimal MENTERBALANCE;
    private BigDecimal MCURRENTBALANCE;
    private BigDecimal MFPSCREDITSUM;
    private BigDecimal MFPSDEBETSUM;
//Добавлены из ПОТа
    private String CPOTCUR;
    /**
     * CPOTCUR above and these two fields are filled from the joined POT_MF row through P.cPotCur,
     * P.cPotCorAcc and P.IDSmr. Those are selected without aliases, so their labels must keep
     * matching these column names.
     */
    private String CPOTCORACC;
    private String IDSMR;

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        ID = val;
    }

    @Column(name = "IDPOT", nullable = false, length = 38)
    public Long getIDPOT() {
        return IDPOT;
    }

    public void setIDPOT(Long val) {
        IDPOT = val;
    }

    @Column(name = "CBIC", length = 9)
    public String getCBIC() {
        return CBIC;
    }

    public void setCBIC(String val) {
        CBIC = val;
    }

    @Column(name = "CNAME", length = 80)
    public String getCNAME() {
        return CNAME;
    }

    public void setCNAME(String val) {
        CNAME = val;
    }

    @Column(name = "CACC", length = 25)
    public String getCACC() {
        return CACC;
    }

    public void setCACC(String val) {
        CACC = val;
    }

    @Column(name = "CACCNAME", length = 80)
    public String getCACCNAME() {
        return CACCNAME;
    }

    public void setCACCNAME(String val) {
        CACCNAME = val;
    }

    @Column(name = "DLASTMOVETDATE")
    public LocalDate getDLASTMOVETDATE() {
        return DLASTMOVETDATE;
    }

    public void setDLASTMOVETDATE(LocalDate val) {
        DLASTMOVETDATE = val;
    }

    @Column(name = "MENTERBAL", length = 18)
    public BigDecimal getMENTERBAL() {
        return MENTERBAL;
    }

    public void setMENTERBAL(BigDecimal val) {
        MENTERBAL = val;
    }

    @Column(name = "DTRANSDATE")
    public LocalDate getDTRANSDATE() {
        return DTRANSDATE;
    }

    public void setDTRANSDATE(LocalDate val) {
        DTRANSDATE = val;
    }

    @Column(name = "MOUTBAL", length = 18)
    public BigDecimal getMOUTBAL() {
        return MOUTBAL;
    }

    public void setMOUTBAL(BigDecimal val) {
        MOUTBAL = val;
    }

    @Column(name = "MDEBITSUM", length = 18)
    public BigDecimal getMDEBITSUM() {
        return MDEBITSUM;
    }

    public void setMDEBITSUM(BigDecimal val) {
        MDEBITSUM = val;
    }
    /**
     * Not mapped to a column and recomputed on each call as MDEBITSUM plus MFPSDEBETSUM. For
     * example, 100.00 and null give 100.00, and two nulls give null.
     */
    @Transient
    public BigDecimal getMDEBITSUM_ALL() {
        return sum(MDEBITSUM, MFPSDEBETSUM);
    }

    @Column(name = "MCREDITSUM", length = 18)
    public BigDecimal getMCREDITSUM() {
        return MCREDITSUM;
    }

    public void setMCREDITSUM(BigDecimal val) {
        MCREDITSUM = val;
    }
    /**
     * The same rule applies to credit: MCREDITSUM 50 and MFPSCREDITSUM 20 give 70, and a null on
     * either side returns the other value unchanged.
     */
    @Transient
    public BigDecimal getMCREDITSUM_ALL() {
        return sum(MCREDITSUM, MFPSCREDITSUM);
    }

    @Column(name = "MRESERVEDSUM", length = 18)
    public BigDecimal getMRESERVEDSUM() {
        return MRESERVEDSUM;
    }

    public void setMRESERVEDSUM(BigDecimal val) {
        MRESERVEDSUM = val;
    }

    @Column(name = "MCREDITLIMITSUM", length = 18)
    public BigDecimal getMCREDITLIMITSUM() {
        return MCREDITLIMITSUM;
    }

    public void setMCREDITLIMITSUM(BigDecimal val) {
        MCREDITLIMITSUM = val;
    }

    @Column(name = "MGIVECREDITSUM", length = 18)
    public BigDecimal getMGIVECREDITSUM() {
        return MGIVECREDITSUM;
    }

    public void setMGIVECREDITSUM(BigDecimal val) {
        MGIVECREDITSUM = val;
    }

    @Column(name = "CABSTRACTKIND", length = 1)
    public String getCABSTRACTKIND() {
        return CABSTRACTKIND;
    }

    public void setCABSTRACTKIND(String val) {
        CABSTRACTKIND = val;
    }

    @Column(name = "DABSTRACTDATE")
    public LocalDate getDABSTRACTDATE() {
        return DABSTRACTDATE;
    }

    public void setDABSTRACTDATE(LocalDate val) {
        DABSTRACTDATE = val;
    }

    @Column(name = "IDAYNO", length = 38)
    public Long getIDAYNO() {
        return IDAYNO;
    }

    public void setIDAYNO(Long val) {
        IDAYNO = val;
    }

    @Column(name = "CPARTAGGREGATEID", length = 30)
    public String getCPARTAGGREGATEID() {
        return CPARTAGGREGATEID;
    }

    public void setCPARTAGGREGATEID(String val) {
        CPARTAGGREGATEID = val;
    }

    @Column(name = "CPARTLOAD", length = 250)
    public String getCPARTLOAD() {
        return CPARTLOAD;
    }

    public void setCPARTLOAD(String val) {
        CPARTLOAD = val;
    }

    @Column(name = "MARRESTSUM", length = 18)
    public BigDecimal getMARRESTSUM() {
        return MARRESTSUM;
    }

    public void setMARRESTSUM(BigDecimal val) {
        MARRESTSUM = val;
    }

    @Column(name = "MFPSLIQUIDITY", length = 18)
    public BigDecimal getMFPSLIQUIDITY() {
        return MFPSLIQUIDITY;
    }

    public void setMFPSLIQUIDITY(BigDecimal val) {
        MFPSLIQUIDITY = val;
    }

    @Column(name = "MENTERBALANCE", length = 18)
    public BigDecimal getMENTERBALANCE() {
        return MENTERBALANCE;
    }

    public void setMENTERBALANCE(BigDecimal val) {
        MENTERBALANCE = val;
    }

    @Column(name = "MCURRENTBALANCE", length = 18)
    public BigDecimal getMCURRENTBALANCE() {
        return MCURRENTBALANCE;
    }

    public void setMCURRENTBALANCE(BigDecimal val) {
        MCURRENTBALANCE = val;
    }

    @Column(name = "MFPSCREDITSUM", length = 18)
    public BigDecimal getMFPSCREDITSUM() {
        return MFPSCREDITSUM;
    }

    public void setMFPSCREDITSUM(BigDecimal val) {
        MFPSCREDITSUM = val;
    }

    @Column(name = "MFPSDEBETSUM", length = 18)
    public BigDecimal getMFPSDEBETSUM() {
        return MFPSDEBETSUM;
    }

    public void setMFPSDEBETSUM(BigDecimal val) {
        MFPSDEBETSUM = val;
    }

    @Column(name = "CPOTCUR", nullable = false, length = 3)
    public String getCPOTCUR() {
        return CPOTCUR;
    }

    public void setCPOTCUR(String val) {
        CPOTCUR = val;
    }

    @Column(name = "CPOTCORACC", length = 25)
    public String getCPOTCORACC() {
        return CPOTCORACC;
    }

    public void setCPOTCORACC(String val) {
        CPOTCORACC = val;
    }

    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        IDSMR = val;
    }

    /**
     * Сумма по полям в которых может быть NULL
     *
     * @param first складываемое
     * @param second складываемое
     * @return сумма first и second
     */
    private static BigDecimal sum(BigDecimal first, BigDecimal second) {
        // When one argument is null the other is returned, and when both are null the result is
        // null, so add is never called on a null. For example, (null, 7) gives 7.
        if (first == null || second == null) return first != null ? first : second;
        // With both values present this is plain BigDecimal addition, whose scale is the larger of
        // the two, so 1.5 plus 2.25 gives 3.75.
        return first.add(second);
    }

}
