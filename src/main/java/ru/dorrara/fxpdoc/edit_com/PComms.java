/*
 * Persistent entity for one row of the TAR_CALC_COMMS table. The row is identified by three key
 * columns together: CSESSIONID, SCALEID and IRECNUM. Getters and setters are plain field accessors
 * that carry JPA column mappings. Account and currency columns, plus two sums, are marked
 * non-nullable. One derived accessor, isVychet, reads the CVYCHET flag as a Boolean.
 */
package ru.dorrara.fxpdoc.edit_com;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.db.entity.ProxyFor;

/**
 * <p>Запись таблицы рассчитанных комиссий TAR_CALC_COMMS</p>
 */

@Entity(name = "ru.dorrara.fxpdoc.edit_com.PComms")
@Table(name = "TAR_CALC_COMMS")
public class PComms implements Serializable {
    //region Данные сущности

    private static final long serialVersionUID = 9112020172101L;

    private String CSESSIONID;
    private Long SCALEID;
    private Long IRECNUM;

    /**
     * ITOP and ISOP are 3-digit codes. The edit form uses ITOP to filter the list of ISOP values.
     */
    private Long ITOP;
    private Long ISOP;
    private String CCOMMACC;
    private String CCOMMCUR;
    /**
     * Money columns use BigDecimal with column length 18, so fractional sums are not rounded as
     * they would be with double.
     */
    private BigDecimal MCOMMSUMM;
    private BigDecimal MEQSUMM;
    private BigDecimal MPROFITSUMM;
    private String CPROFITACC;
    private String CPROFITCUR;
    private String CVYCHET;
    private String CPURP;
    private String CVO;
    private String CTERMS;
    private Long ICOCODE;
    private Long IBATNUM;
    private BigDecimal MSOURCESUMM;
    /**
     * The 1-character string columns from here on are flags. Only CVYCHET has a Boolean view,
     * isVychet.
     */
    private String CIGNOREREDBALANCE;
    private String CIGNOREACCACCESS;
    private String CCHECKHOLDSUM;
    private String CCALCCREDIT;
    private String CIGNOREOVERDOG;
    private Long IPRIORITY;
    private String CCHECKCARD;
    private String CDPONOVERDOG;
    private String CDEFICITMANY;
    private String CDEFICITMANYFULL;
    private String CSEQUENCE;
    private String CINDEPENDENT;
    /**
     * The two parent-number columns are nullable Longs mapped with length 38.
     */
    private Long IPARENTNUM;
    private Long IPARENTANUM;
    // endregion

    //region Геттеры и сеттеры

    @Id
    @Column(name = "CSESSIONID", nullable = false, length = 30)
    public String getCSESSIONID() {
        return CSESSIONID;
    }

    public void setCSESSIONID(String val) {
        CSESSIONID = val;
    }

    /**
     * Second key column. A null value here breaks the nullable=false mapping together with the
     * other two key parts.
     */
    @Id
    @Column(name = "SCALEID", nullable = false, length = 38)
    public Long getSCALEID() {
        return SCALEID;
    }

    public void setSCALEID(Long val) {
        SCALEID = val;
    }


    /**
     * Third and last part of the composite key.
     */
    @Id
    @Column(name = "IRECNUM", nullable = false, length = 38)
    public Long getIRECNUM() {
        return IRECNUM;
    }

    public void setIRECNUM(Long val) {
        IRECNUM = val;
    }

    @Column(name = "ITOP", length = 3)
    public Long getITOP() {
        return ITOP;
    }

    public void setITOP(Long val) {
        ITOP = val;
    }

    @Column(name = "ISOP", length = 3)
    public Long getISOP() {
        return ISOP;
    }

    public void setISOP(Long val) {
        ISOP = val;
    }

    /**
     * The commission account column is at most 25 characters and must not be null. Its currency in
     * CCOMMCUR is 3 characters and is also required.
     */
    @Column(name = "CCOMMACC", length = 25, nullable = false)
    public String getCCOMMACC() {
        return CCOMMACC;
    }

    public void setCCOMMACC(String val) {
        CCOMMACC = val;
    }

    @Column(name = "CCOMMCUR", length = 3, nullable = false)
    public String getCCOMMCUR() {
        return CCOMMCUR;
    }

    public void setCCOMMCUR(String val) {
        CCOMMCUR = val;
    }

    /**
     * The commission sum is required, but the equivalent sum MEQSUMM is nullable.
     */
    @Column(name = "MCOMMSUMM", length = 18, nullable = false)
    public BigDecimal getMCOMMSUMM() {
        return MCOMMSUMM;
    }

    public void setMCOMMSUMM(BigDecimal val) {
        MCOMMSUMM = val;
    }

    @Column(name = "MEQSUMM", length = 18)
    public BigDecimal getMEQSUMM() {
        return MEQSUMM;
    }

    public void setMEQSUMM(BigDecimal val) {
        MEQSUMM = val;
    }

    /**
     * The profit sum is required, like the commission sum.
     */
    @Column(name = "MPROFITSUMM", length = 18, nullable = false)
    public BigDecimal getMPROFITSUMM() {
        return MPROFITSUMM;
    }

    public void setMPROFITSUMM(BigDecimal val) {
        MPROFITSUMM = val;
    }

    /**
     * The profit account has the same length and nullability as the commission account.
     */
    @Column(name = "CPROFITACC", length = 25, nullable = false)
    public String getCPROFITACC() {
        return CPROFITACC;
    }

    public void setCPROFITACC(String val) {
        CPROFITACC = val;
    }

    @Column(name = "CPROFITCUR", length = 3, nullable = false)
    public String getCPROFITCUR() {
        return CPROFITCUR;
    }

    public void setCPROFITCUR(String val) {
        CPROFITCUR = val;
    }

    @Column(name = "CVYCHET", length = 1)
    public String getCVYCHET() {
        return CVYCHET;
    }

    public void setCVYCHET(String val) {
        CVYCHET = val;
    }

    @ProxyFor(columnName = "CVYCHET")
    public Boolean isVychet() {
        // The constant is put first, so a null CVYCHET gives false instead of throwing.
        return "1".equals(getCVYCHET());
    }


    @Column(name = "CPURP", length = 1024)
    public String getCPURP() {
        return CPURP;
    }

    public void setCPURP(String val) {
        CPURP = val;
    }

    @Column(name = "CVO", length = 2)
    public String getCVO() {
        return CVO;
    }

    public void setCVO(String val) {
        CVO = val;
    }

    @Column(name = "CTERMS", length = 1024)
    public String getCTERMS() {
        return CTERMS;
    }

    public void setCTERMS(String val) {
        CTERMS = val;
    }

    @Column(name = "ICOCODE", length = 3)
    public Long getICOCODE() {
        return ICOCODE;
    }

    public void setICOCODE(Long val) {
        ICOCODE = val;
    }

    @Column(name = "IBATNUM", length = 4)
    public Long getIBATNUM() {
        return IBATNUM;
    }

    public void setIBATNUM(Long val) {
        IBATNUM = val;
    }

    @Column(name = "MSOURCESUMM", length = 18)
    public BigDecimal getMSOURCESUMM() {
        return MSOURCESUMM;
    }

    public void setMSOURCESUMM(BigDecimal val) {
        MSOURCESUMM = val;
    }

    @Column(name = "CIGNOREREDBALANCE", length = 1)
    public String getCIGNOREREDBALANCE() {
        return CIGNOREREDBALANCE;
    }

    public void setCIGNOREREDBALANCE(String val) {
        CIGNOREREDBALANCE = val;
    }

    @Column(name = "CIGNOREACCACCESS", length = 1)
    public String getCIGNOREACCACCESS() {
        return CIGNOREACCACCESS;
    }

    public void setCIGNOREACCACCESS(String val) {
        CIGNOREACCACCESS = val;
    }

    @Column(name = "CCHECKHOLDSUM", length = 1)
    public String getCCHECKHOLDSUM() {
        return CCHECKHOLDSUM;
    }

    public void setCCHECKHOLDSUM(String val) {
        CCHECKHOLDSUM = val;
    }

    @Column(name = "CCALCCREDIT", length = 1)
    public String getCCALCCREDIT() {
        return CCALCCREDIT;
    }

    public void setCCALCCREDIT(String val) {
        CCALCCREDIT = val;
    }

    @Column(name = "CIGNOREOVERDOG", length = 1)
    public String getCIGNOREOVERDOG() {
        return CIGNOREOVERDOG;
    }

    public void setCIGNOREOVERDOG(String val) {
        CIGNOREOVERDOG = val;
    }

    /**
     * IPRIORITY is a Long but is mapped with column length 1.
     */
    @Column(name = "IPRIORITY", length = 1)
    public Long getIPRIORITY() {
        return IPRIORITY;
    }

    public void setIPRIORITY(Long val) {
        IPRIORITY = val;
    }

    @Column(name = "CCHECKCARD", length = 1)
    public String getCCHECKCARD() {
        return CCHECKCARD;
    }

    public void setCCHECKCARD(String val) {
        CCHECKCARD = val;
    }

    @Column(name = "CDPONOVERDOG", length = 1)
    public String getCDPONOVERDOG() {
        return CDPONOVERDOG;
    }

    public void setCDPONOVERDOG(String val) {
        CDPONOVERDOG = val;
    }

    @Column(name = "CDEFICITMANY", length = 1)
    public String getCDEFICITMANY() {
        return CDEFICITMANY;
    }

    public void setCDEFICITMANY(String val) {
        CDEFICITMANY = val;
    }

    @Column(name = "CDEFICITMANYFULL", length = 1)
    public String getCDEFICITMANYFULL() {
        return CDEFICITMANYFULL;
    }

    public void setCDEFICITMANYFULL(String val) {
        CDEFICITMANYFULL = val;
    }

    /**
     * CSEQUENCE is mapped with length 30, wider than the 1-character flag columns around it.
     */
    @Column(name = "CSEQUENCE", length = 30)
    public String getCSEQUENCE() {
        return CSEQUENCE;
    }

    public void setCSEQUENCE(String val) {
        CSEQUENCE = val;
    }

    @Column(name = "CINDEPENDENT", length = 1)
    public String getCINDEPENDENT() {
        return CINDEPENDENT;
    }

    public void setCINDEPENDENT(String val) {
        CINDEPENDENT = val;
    }

    /**
     * The parent-number column is optional, with no nullable=false on it.
     */
    @Column(name = "IPARENTNUM", length = 38)
    public Long getIPARENTNUM() {
        return IPARENTNUM;
    }

    public void setIPARENTNUM(Long val) {
        IPARENTNUM = val;
    }

    /**
     * Same mapping as IPARENTNUM: length 38 and nullable.
     */
    @Column(name = "IPARENTANUM", length = 38)
    public Long getIPARENTANUM() {
        return IPARENTANUM;
    }

    public void setIPARENTANUM(Long val) {
        IPARENTANUM = val;
    }

    // endregion
}
