/*
 * JPA entity for the TAMPL_CNV table that extends PTamplBase with a type and subtype, a paired set
 * of _D and _C currency, account and sum columns, two free-text columns and a batch number. The
 * column mappings sit on the getters, and each setter only stores its value. The explicit entity
 * name sits in a different package from the class, and JPQL queries must refer to the entity by
 * that name.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import ru.dorrara.fxpdoc.action.PTamplBase;

@Entity(name = "ru.dorrara.fxpdoc.nborder.PTamplCnv")
@Table(name = "TAMPL_CNV")
public class PTamplCnv extends PTamplBase implements Serializable {
    /**
     * Keep this constant fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 10112017114721L;
    private Long ITAMPLTYPE;

    private Long ITAMPLSUBTYPE;

    private String CTAMPLCUR_D;

    private String CTAMPLCUR_C;

    private String CTAMPLACC_D;

    private String CTAMPLACC_C;

    private String CTAMPLVO;

    private String CTAMPLNPL;

    private BigDecimal MTAMPLSUM_D;

    private BigDecimal MTAMPLSUM_C;

    private Long ITAMPLBATNUM;

    /**
     * JPA applies length only to string-valued columns, so the 3 here does not limit the size of
     * the Long.
     */
    @Column(name = "ITAMPLTYPE", length = 3)
    public Long getITAMPLTYPE() {
        return ITAMPLTYPE;
    }

    public void setITAMPLTYPE(Long val) {
        ITAMPLTYPE = val;
    }

    @Column(name = "ITAMPLSUBTYPE", length = 3)
    public Long getITAMPLSUBTYPE() {
        return ITAMPLSUBTYPE;
    }

    public void setITAMPLSUBTYPE(Long val) {
        ITAMPLSUBTYPE = val;
    }

    /**
     * Three-character currency code for the _D side. It pairs with CTAMPLCUR_C, just as the
     * account and sum columns pair by suffix.
     */
    @Column(name = "CTAMPLCUR_D", length = 3)
    public String getCTAMPLCUR_D() {
        return CTAMPLCUR_D;
    }

    public void setCTAMPLCUR_D(String val) {
        CTAMPLCUR_D = val;
    }

    @Column(name = "CTAMPLCUR_C", length = 3)
    public String getCTAMPLCUR_C() {
        return CTAMPLCUR_C;
    }

    public void setCTAMPLCUR_C(String val) {
        CTAMPLCUR_C = val;
    }

    /**
     * Account columns allow up to 25 characters on each side.
     */
    @Column(name = "CTAMPLACC_D", length = 25)
    public String getCTAMPLACC_D() {
        return CTAMPLACC_D;
    }

    public void setCTAMPLACC_D(String val) {
        CTAMPLACC_D = val;
    }

    @Column(name = "CTAMPLACC_C", length = 25)
    public String getCTAMPLACC_C() {
        return CTAMPLACC_C;
    }

    public void setCTAMPLACC_C(String val) {
        CTAMPLACC_C = val;
    }

    /**
     * The widest text column at 2000 characters. CTAMPLNPL below allows 512.
     */
    @Column(name = "CTAMPLVO", length = 2000)
    public String getCTAMPLVO() {
        return CTAMPLVO;
    }

    public void setCTAMPLVO(String val) {
        CTAMPLVO = val;
    }

    @Column(name = "CTAMPLNPL", length = 512)
    public String getCTAMPLNPL() {
        return CTAMPLNPL;
    }

    public void setCTAMPLNPL(String val) {
        CTAMPLNPL = val;
    }

    /**
     * The length of 4 on a Long column has no effect in JPA, as with the type columns.
     */
    @Column(name = "ITAMPLBATNUM", length = 4)
    public Long getITAMPLBATNUM() {
        return ITAMPLBATNUM;
    }

    public void setITAMPLBATNUM(Long val) {
        ITAMPLBATNUM = val;
    }

    /**
     * No precision or scale is given, so the decimal shape comes from the existing column or from
     * the provider's defaults.
     */
    @Column(name = "MTAMPLSUM_D")
    public BigDecimal getMTAMPLSUM_D() {
        return MTAMPLSUM_D;
    }

    public void setMTAMPLSUM_D(BigDecimal val) {
        MTAMPLSUM_D = val;
    }

    @Column(name = "MTAMPLSUM_C")
    public BigDecimal getMTAMPLSUM_C() {
        return MTAMPLSUM_C;
    }

    public void setMTAMPLSUM_C(BigDecimal val) {
        MTAMPLSUM_C = val;
    }
}
