/*
 * Maps rows of V_MFR to a serializable bean: string code columns, BigDecimal value columns, and
 * five one-character flag columns. The JPA annotations sit on the getters, which selects property
 * access. IFILNUM, CACC and CCUR each carry @Id. Every accessor only reads or writes its field,
 * with no checks.
 */
package ru.dorrara.fxpdoc.settlmfr;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.settlmfr.PMfr")
@Table(name = "V_MFR")
public class PMfr implements Serializable {

    /**
     * This fixed serialVersionUID must stay the same for instances that were serialized earlier to
     * deserialize.
     */
    private static final long serialVersionUID = 17092021101939L;

    private Long IFILNUM;
    /**
     * TableCellAccController passes CACC as the account to the settlement view, and the print
     * action also uses it.
     */
    private String CACC;
    /**
     * CCOR appears only in the tooltip of the account cell, through the CCOR bundle pattern.
     */
    private String CCOR;
    private String CCUR;
    /**
     * IDSMR is passed to PCorAccParam.setIDSmr when the settlement view is opened.
     */
    private String IDSMR;
    private BigDecimal ROUR_M_IN;
    private BigDecimal ROUR_M_OUT;
    private BigDecimal ROUR_M_DEB;
    private BigDecimal ROUR_M_CRE;
    private BigDecimal RHIS_M_IN;
    private BigDecimal RHIS_M_OUT;
    private BigDecimal RHIS_M_DEB;
    private BigDecimal RHIS_M_CRE;
    /**
     * TableCellAccController reads these five flags: a null flag disables and blanks the matching
     * DEBET, CREDIT, TRANSIT, LORO or NOSTRO button, and any non-null value enables it.
     */
    private String CEXD;
    private String CEXC;
    private String CEXT;
    private String CEXL;
    private String CEXN;
    private String IDSMR_FIL;

    @Id
    @Column(name = "IFILNUM", nullable = false, length = 4)
    public Long getIFILNUM() {
        return IFILNUM;
    }

    public void setIFILNUM(Long val) {
        IFILNUM = val;
    }

    @Id
    @Column(name = "CACC", length = 25)
    public String getCACC() {
        return CACC;
    }

    public void setCACC(String val) {
        CACC = val;
    }

    @Column(name = "CCOR", length = 25)
    public String getCCOR() {
        return CCOR;
    }

    public void setCCOR(String val) {
        CCOR = val;
    }

    /**
     * CCUR is limited to three characters. It goes with CACC both into the settlement parameters
     * and into the print parameters.
     */
    @Id
    @Column(name = "CCUR", length = 3)
    public String getCCUR() {
        return CCUR;
    }

    public void setCCUR(String val) {
        CCUR = val;
    }

    @Column(name = "IDSMR", length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        IDSMR = val;
    }

    @Column(name = "ROUR_M_IN", length = 0)
    public BigDecimal getROUR_M_IN() {
        return ROUR_M_IN;
    }

    public void setROUR_M_IN(BigDecimal val) {
        ROUR_M_IN = val;
    }

    @Column(name = "ROUR_M_OUT", length = 0)
    public BigDecimal getROUR_M_OUT() {
        return ROUR_M_OUT;
    }

    public void setROUR_M_OUT(BigDecimal val) {
        ROUR_M_OUT = val;
    }

    @Column(name = "ROUR_M_DEB", length = 0)
    public BigDecimal getROUR_M_DEB() {
        return ROUR_M_DEB;
    }

    public void setROUR_M_DEB(BigDecimal val) {
        ROUR_M_DEB = val;
    }

    @Column(name = "ROUR_M_CRE", length = 0)
    public BigDecimal getROUR_M_CRE() {
        return ROUR_M_CRE;
    }

    public void setROUR_M_CRE(BigDecimal val) {
        ROUR_M_CRE = val;
    }

    @Column(name = "RHIS_M_IN", length = 0)
    public BigDecimal getRHIS_M_IN() {
        return RHIS_M_IN;
    }

    public void setRHIS_M_IN(BigDecimal val) {
        RHIS_M_IN = val;
    }

    @Column(name = "RHIS_M_OUT", length = 0)
    public BigDecimal getRHIS_M_OUT() {
        return RHIS_M_OUT;
    }

    public void setRHIS_M_OUT(BigDecimal val) {
        RHIS_M_OUT = val;
    }

    @Column(name = "RHIS_M_DEB", length = 0)
    public BigDecimal getRHIS_M_DEB() {
        return RHIS_M_DEB;
    }

    public void setRHIS_M_DEB(BigDecimal val) {
        RHIS_M_DEB = val;
    }

    @Column(name = "RHIS_M_CRE", length = 0)
    public BigDecimal getRHIS_M_CRE() {
        return RHIS_M_CRE;
    }

    public void setRHIS_M_CRE(BigDecimal val) {
        RHIS_M_CRE = val;
    }

    @Column(name = "CEXD", length = 1)
    public String getCEXD() {
        return CEXD;
    }

    public void setCEXD(String val) {
        CEXD = val;
    }

    @Column(name = "CEXC", length = 1)
    public String getCEXC() {
        return CEXC;
    }

    public void setCEXC(String val) {
        CEXC = val;
    }

    @Column(name = "CEXT", length = 1)
    public String getCEXT() {
        return CEXT;
    }

    public void setCEXT(String val) {
        CEXT = val;
    }

    @Column(name = "CEXL", length = 1)
    public String getCEXL() {
        return CEXL;
    }

    public void setCEXL(String val) {
        CEXL = val;
    }

    @Column(name = "CEXN", length = 1)
    public String getCEXN() {
        return CEXN;
    }

    public void setCEXN(String val) {
        CEXN = val;
    }

    /**
     * IDSMR_FIL is declared non-nullable, unlike IDSMR, although both are three-character columns.
     */
    @Column(name = "IDSMR_FIL", nullable = false, length = 3)
    public String getIDSMR_FIL() {
        return IDSMR_FIL;
    }

    public void setIDSMR_FIL(String val) {
        IDSMR_FIL = val;
    }
}
