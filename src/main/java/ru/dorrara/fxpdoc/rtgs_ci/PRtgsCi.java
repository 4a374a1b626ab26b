/*
 * JPA entity for the RTGS_CI table, with one row per CUIS. It holds identifying codes, a name, and
 * numeric mode codes with their related dates. Because the annotations sit on the getters, JPA
 * reads and writes the state through these accessors rather than the fields. The entity has no
 * logic: every setter stores its argument as given, and any checking happens at the database or
 * JPA-provider level.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.rtgs_ci.PRtgsCi")
@Table(name = "RTGS_CI")
public class PRtgsCi implements Serializable {
    /**
     * A fixed value keeps the serialized form stable across recompiles. None of the other entities
     * in this package declare one.
     */
    private static final long serialVersionUID = 2L;

    private String CUIS;
    private String CBIC;
    private String CPARENTBIC;
    private String COURBIC;
    private String COCBIC;
    private String CNAME;
    /**
     * Numeric codes use the Long wrapper so that a NULL column maps to null rather than 0. Callers
     * must null-check them before unboxing.
     */
    private Long IMEMBERTYPE;
    private Long IREGISTRATIONMODE;
    /**
     * LocalDate carries only a calendar date with no time or zone, so the date columns hold no
     * time-of-day.
     */
    private LocalDate DREGISTRATIONDATE;
    private LocalDate DEXCEPTIONDATE;
    private Long IEXECPAYEEPAYTS;
    private Long IDISPATCHPAYEEPAYTS;
    private Long ISTOPPAGEMODE;
    private LocalDate DSTOPPAGEDATE;
    private LocalDate DSTOPPAGEENDDATE;
    private Long ISTOPPAGEREASON;
    private String CREASONADDTEXT;
    private Long ISUSPENDEDMODE;
    private Long ILIMITEDMODE;
    private Long IURGENTPAYMENTS;
    private Long ISWIFTMODE;
    private Long ILIQUIDITYBFOD;
    private Long ILIQUIDITYINOD;

    /**
     * Here CUIS alone is the key. In PRtgsAcc and PRtgsPi it is only half of a two-column key, and
     * in PRtgsCs it is an ordinary column.
     */
    @Id
    @Column(name = "CUIS", nullable = false, length = 10)
    public String getCUIS(){
        return CUIS;
    }
    public void setCUIS(String val){
        CUIS = val;
    }

    /**
     * Nine-character code column that may be null. The setter does not check length or null, so an
     * over-long value is caught only when the row is written.
     */
    @Column(name = "CBIC", length = 9)
    public String getCBIC() {
        return CBIC;
    }
    public void setCBIC(String val) {
        CBIC = val;
    }

    @Column(name = "CPARENTBIC", length = 9)
    public String getCPARENTBIC() {
        return CPARENTBIC;
    }
    public void setCPARENTBIC(String val) {
        CPARENTBIC = val;
    }

    /**
     * Declared nullable = false, unlike the other code columns around it. The constraint lives in
     * the mapping only, and the setter accepts null.
     */
    @Column(name = "COURBIC", nullable = false, length = 9)
    public String getCOURBIC() {
        return COURBIC;
    }
    public void setCOURBIC(String val) {
        COURBIC = val;
    }

    @Column(name = "COCBIC", length = 9)
    public String getCOCBIC() {
        return COCBIC;
    }
    public void setCOCBIC(String val) {
        COCBIC = val;
    }

    /**
     * Required name column of up to 160 characters.
     */
    @Column(name = "CNAME", nullable = false, length = 160)
    public String getCNAME() {
        return CNAME;
    }
    public void setCNAME(String val) {
        CNAME = val;
    }

    /**
     * Required numeric code, like the registration mode below. The later Long codes are all
     * optional.
     */
    @Column(name = "IMEMBERTYPE", nullable = false, length = 38)
    public Long getIMEMBERTYPE() {
        return IMEMBERTYPE;
    }
    public void setIMEMBERTYPE(Long val) {
        IMEMBERTYPE = val;
    }

    @Column(name = "IREGISTRATIONMODE", nullable = false, length = 38)
    public Long getIREGISTRATIONMODE() {
        return IREGISTRATIONMODE;
    }
    public void setIREGISTRATIONMODE(Long val) {
        IREGISTRATIONMODE = val;
    }

    /**
     * Required date. The exception date that follows may be null.
     */
    @Column(name="DREGISTRATIONDATE", nullable = false)
    public LocalDate getDREGISTRATIONDATE(){
        return DREGISTRATIONDATE;
    }
    public void setDREGISTRATIONDATE(LocalDate val){
        DREGISTRATIONDATE = val;
    }

    @Column(name="DEXCEPTIONDATE")
    public LocalDate getDEXCEPTIONDATE(){
        return DEXCEPTIONDATE;
    }
    public void setDEXCEPTIONDATE(LocalDate val){
        DEXCEPTIONDATE = val;
    }

    @Column(name = "IEXECPAYEEPAYTS", length = 38)
    public Long getIEXECPAYEEPAYTS() {
        return IEXECPAYEEPAYTS;
    }
    public void setIEXECPAYEEPAYTS(Long val) {
        IEXECPAYEEPAYTS = val;
    }

    @Column(name = "IDISPATCHPAYEEPAYTS", length = 38)
    public Long getIDISPATCHPAYEEPAYTS() {
        return IDISPATCHPAYEEPAYTS;
    }
    public void setIDISPATCHPAYEEPAYTS(Long val) {
        IDISPATCHPAYEEPAYTS = val;
    }

    @Column(name = "ISTOPPAGEMODE", length = 38)
    public Long getISTOPPAGEMODE() {
        return ISTOPPAGEMODE;
    }
    public void setISTOPPAGEMODE(Long val) {
        ISTOPPAGEMODE = val;
    }

    /**
     * Start of a stoppage period whose end is stored in DSTOPPAGEENDDATE. Both are optional, and
     * nothing here checks that the end falls on or after the start.
     */
    @Column(name="DSTOPPAGEDATE")
    public LocalDate getDSTOPPAGEDATE(){
        return DSTOPPAGEDATE;
    }
    public void setDSTOPPAGEDATE(LocalDate val){
        DSTOPPAGEDATE = val;
    }

    @Column(name="DSTOPPAGEENDDATE")
    public LocalDate getDSTOPPAGEENDDATE(){
        return DSTOPPAGEENDDATE;
    }
    public void setDSTOPPAGEENDDATE(LocalDate val){
        DSTOPPAGEENDDATE = val;
    }

    /**
     * Optional code, with free text of up to 300 characters kept separately in CREASONADDTEXT.
     */
    @Column(name = "ISTOPPAGEREASON", length = 38)
    public Long getISTOPPAGEREASON() {
        return ISTOPPAGEREASON;
    }
    public void setISTOPPAGEREASON(Long val) {
        ISTOPPAGEREASON = val;
    }

    @Column(name = "CREASONADDTEXT", length = 300)
    public String getCREASONADDTEXT() {
        return CREASONADDTEXT;
    }
    public void setCREASONADDTEXT(String val) {
        CREASONADDTEXT = val;
    }

    /**
     * The mode codes from here to the end of the class are optional Longs with no range check in
     * this class.
     */
    @Column(name = "ISUSPENDEDMODE", length = 38)
    public Long getISUSPENDEDMODE() {
        return ISUSPENDEDMODE;
    }
    public void setISUSPENDEDMODE(Long val) {
        ISUSPENDEDMODE = val;
    }

    @Column(name = "ILIMITEDMODE", length = 38)
    public Long getILIMITEDMODE() {
        return ILIMITEDMODE;
    }
    public void setILIMITEDMODE(Long val) {
        ILIMITEDMODE = val;
    }

    @Column(name = "IURGENTPAYMENTS", length = 38)
    public Long getIURGENTPAYMENTS() {
        return IURGENTPAYMENTS;
    }
    public void setIURGENTPAYMENTS(Long val) {
        IURGENTPAYMENTS = val;
    }

    @Column(name = "ISWIFTMODE", length = 38)
    public Long getISWIFTMODE() {
        return ISWIFTMODE;
    }
    public void setISWIFTMODE(Long val) {
        ISWIFTMODE = val;
    }

    @Column(name = "ILIQUIDITYBFOD", length = 38)
    public Long getILIQUIDITYBFOD() {
        return ILIQUIDITYBFOD;
    }
    public void setILIQUIDITYBFOD(Long val) {
        ILIQUIDITYBFOD = val;
    }

    @Column(name = "ILIQUIDITYINOD", length = 38)
    public Long getILIQUIDITYINOD() {
        return ILIQUIDITYINOD;
    }
    public void setILIQUIDITYINOD(Long val) {
        ILIQUIDITYINOD = val;
    }
}
