/*
 * Maps rows of view V_ACC_OKACCEPT for one account (:acc, :cur, :idsmr) to beans, sorted by
 * agreement number. Each row describes an agreement with its article, validity dates, recipient
 * bank details, a note and an optional maximum sum with its currency. The native query selects
 * sixteen columns, and the class has one field and getter for each, matched by @Column name. The
 * entity is registered under a name in the nborder package while the query uses the acc_info name,
 * so lookups of the query must use the acc_info string.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity (name = "ru.dorrara.fxpdoc.nborder.PVAccOkAccept")
@NamedNativeQuery (
        name = "ru.dorrara.fxpdoc.acc_info.PVAccOkAccept",
        query = "SELECT ID_DOG, IDSMR, CACCNUM, CACCCUR, CAGRNUM, CAGRARTICL, DAGRBEGIN, DAGREND, CRECIPBIC, CRECIPACC, CRECIPNAME, CRECIPINN, CRECIPKPP, CNOTE, MMAXSUM, CMAXSUMCUR " +
                "FROM V_ACC_OKACCEPT " +
                "WHERE cAccNum = :acc AND cAccCur = :cur AND IDSmr = :idsmr " +
                "ORDER BY cAgrNum")
public class PVAccOkAccept implements Serializable{
    private static final long serialVersionUID = 16112017151656L;

    private String ID_DOG;
    private String IDSMR;
    private String CACCNUM;
    private String CACCCUR;
    private String CAGRNUM;
    private String CAGRARTICL;
    private LocalDate DAGRBEGIN;
    private LocalDate DAGREND;
    private String CRECIPBIC;
    private String CRECIPACC;
    private String CRECIPNAME;
    private String CRECIPINN;
    private String CRECIPKPP;
    private String CNOTE;
    private BigDecimal MMAXSUM;
    private String CMAXSUMCUR;

    // ID_DOG is the identifier and is marked neither insertable nor updatable, so JPA leaves it
    // out of INSERT and UPDATE statements even if the setter changes it.
    @Id
    @Column(name="ID_DOG", nullable=false, insertable=false, updatable=false)
    public String getID_DOG() {
        return ID_DOG;
    }

    public void setID_DOG(String val) {
        ID_DOG = val;
    }

    // IDSMR, CACCNUM and CACCCUR are the columns the WHERE clause compares with the parameters, so
    // within one result they carry those filter values.
    @Column(name="IDSMR", nullable=false, length=3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        IDSMR = val;
    }

    @Column(name="CACCNUM", nullable=false, length=25)
    public String getCACCNUM() {
        return CACCNUM;
    }

    public void setCACCNUM(String val) {
        CACCNUM = val;
    }

    @Column(name="CACCCUR", nullable=false, length=3)
    public String getCACCCUR() {
        return CACCCUR;
    }

    public void setCACCCUR(String val) {
        CACCCUR = val;
    }

    @Column(name="CAGRNUM", nullable=false, length=30)
    public String getCAGRNUM() {
        return CAGRNUM;
    }

    public void setCAGRNUM(String val) {
        CAGRNUM = val;
    }

    // The article is optional, unlike the agreement number.
    @Column(name="CAGRARTICL", nullable=true, length=30)
    public String getCAGRARTICL() {
        return CAGRARTICL;
    }

    public void setCAGRARTICL(String val) {
        CAGRARTICL = val;
    }

    @Column(name="DAGRBEGIN", nullable=false)
    public LocalDate getDAGRBEGIN() {
        return DAGRBEGIN;
    }

    public void setDAGRBEGIN(LocalDate val) {
        DAGRBEGIN = val;
    }

    // A null DAGREND means the row has no end date; DAGRBEGIN is required.
    @Column(name="DAGREND", nullable=true)
    public LocalDate getDAGREND() {
        return DAGREND;
    }

    public void setDAGREND(LocalDate val) {
        DAGREND = val;
    }

    // The 9-character CRECIPBIC is required, while the recipient account, name, INN and KPP may
    // each be null, so a row can carry a bank code with no other recipient details.
    @Column(name="CRECIPBIC", nullable=false, length=9)
    public String getCRECIPBIC() {
        return CRECIPBIC;
    }

    public void setCRECIPBIC(String val) {
        CRECIPBIC = val;
    }

    @Column(name="CRECIPACC", nullable=true, length=20)
    public String getCRECIPACC() {
        return CRECIPACC;
    }

    public void setCRECIPACC(String val) {
        CRECIPACC = val;
    }

    @Column(name="CRECIPNAME", nullable=true, length=4000)
    public String getCRECIPNAME() {
        return CRECIPNAME;
    }

    public void setCRECIPNAME(String val) {
        CRECIPNAME = val;
    }

    @Column(name="CRECIPINN", nullable=true, length=12)
    public String getCRECIPINN() {
        return CRECIPINN;
    }

    public void setCRECIPINN(String val) {
        CRECIPINN = val;
    }

    @Column(name="CRECIPKPP", nullable=true, length=9)
    public String getCRECIPKPP() {
        return CRECIPKPP;
    }

    public void setCRECIPKPP(String val) {
        CRECIPKPP = val;
    }

    // The note can hold up to 2000 characters and may be null.
    @Column(name="CNOTE", nullable=true, length=2000)
    public String getCNOTE() {
        return CNOTE;
    }

    public void setCNOTE(String val) {
        CNOTE = val;
    }

    // MMAXSUM and CMAXSUMCUR are nullable independently of each other, so either can be present
    // without the other.
    @Column(name="MMAXSUM", nullable=true, length=16)
    public BigDecimal getMMAXSUM() {
        return MMAXSUM;
    }

    public void setMMAXSUM(BigDecimal val) {
        MMAXSUM = val;
    }

    @Column(name="CMAXSUMCUR", nullable=true, length=3)
    public String getCMAXSUMCUR() {
        return CMAXSUMCUR;
    }

    public void setCMAXSUMCUR(String val) {
        CMAXSUMCUR = val;
    }

}
