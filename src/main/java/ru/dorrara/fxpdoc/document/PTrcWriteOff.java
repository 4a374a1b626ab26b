/*
 * JPA entity read through its named native query, which selects the TRC rows matching two numbers,
 * left-joins TRC_DEPT_INFO on the same pair, and locks mTrcLeft with FOR UPDATE OF, waiting up to
 * 3 seconds before Oracle raises an error. The loaded row supplies the write-off inputs:
 * PWriteOffParam takes its remaining amount, its last write-off number and its content. getTrcId
 * and getSimpleDocInfo derive an identifier and a short description from the mapped columns
 * without storing anything.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**Сумма и сведения для зачисления со счета*/
@Entity(name = "ru.dorrara.fxpdoc.document.PTrcWriteOff")
@SuppressWarnings("oracleQueryNativeWarnings")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.document.PTrcWriteOff",
    query = "SELECT" +
      " iTrcNum, iTrcANum, dTrcCreate, cTrcAccD, cTrcCur, iTrcDocNum, iTrcType, iTrcWriteOff, iTrcPriority, dTrcDoc, mTrcSum, mTrcLeft, cTrcSumCur, cTrcCurC, cTrcContent, cNalFlag, cTrcPurp, cTrcState," +
      " IDSmr" +
      " FROM TRC" +
      " LEFT JOIN TRC_DEPT_INFO ON (iNum = iTrcNum AND iANum = iTrcANum)" +
      " WHERE itrcNUM = ? AND itrcANUM = ?" +
      " FOR UPDATE OF mTrcLeft WAIT 3"
)
public class PTrcWriteOff implements IPojoSimpleDocInfo, Serializable{
    private static final long serialVersionUID = 1L;
    
    private Long       ITRCNUM;
    private Long       ITRCANUM;
    private LocalDate  DTRCCREATE;
    private String     CTRCACCD;
    private String     CTRCCUR;
    
    private Long       ITRCDOCNUM;
    private Long       ITRCTYPE;

    /**
     * May be null; PWriteOffParam treats null as no earlier write-off and starts numbering at 1.
     */
    private Long       ITRCWRITEOFF;
    private Long       ITRCPRIORITY;
    
    private LocalDate  DTRCDOC;
    private BigDecimal MTRCSUM;
    /**
     * This is the column the named query locks, and it seeds PWriteOffParam.RealSum, so a
     * write-off takes the remaining amount, not MTRCSUM.
     */
    private BigDecimal MTRCLEFT;
    private String     CTRCSUMCUR;
    private String     CTRCCURC;
    private String     CTRCCONTENT;
    private String     CNALFLAG;
    private String     CTRCPURP;
    private String     CTRCSTATE;
    private String     IDSMR;

    /**
     * JPA needs this no-argument constructor to create the entity before filling it through the
     * setters.
     */
    public PTrcWriteOff(){
    }

    @Id
    @Column(name = "ITRCNUM", nullable = false, length = 12)
    public Long getITRCNUM(){
        return this.ITRCNUM;
    }

    public void setITRCNUM(Long val){
        this.ITRCNUM = val;
    }
    
    @Id
    @Column(name = "ITRCANUM", nullable = false, length = 12)
    public Long getITRCANUM(){
        return this.ITRCANUM;
    }

    public void setITRCANUM(Long val){
        this.ITRCANUM = val;
    }
        
    @Column(name = "DTRCCREATE", nullable = false)
    public LocalDate getDTRCCREATE(){
        return this.DTRCCREATE;
    }

    public void setDTRCCREATE(LocalDate val){
        this.DTRCCREATE = val;
    }
            
    @Column(name = "CTRCACCD", nullable = false, length = 25)
    public String getCTRCACCD(){return this.CTRCACCD;}
    public void setCTRCACCD(String val){this.CTRCACCD = val;}
    
    @Column(name = "CTRCCUR", nullable = false, length = 3)
    public String getCTRCCUR(){
        return this.CTRCCUR;
    }

    public void setCTRCCUR(String val){
        this.CTRCCUR = val;
    }
    
    @Column(name = "ITRCDOCNUM", length = 16)
    public Long getITRCDOCNUM(){
        return this.ITRCDOCNUM;
    }

    public void setITRCDOCNUM(Long val){
        this.ITRCDOCNUM = val;
    }
    
    /**
     * Third part of the entity key, left out of getTrcId, so two rows that differ only in ITRCTYPE
     * build their TrnId from the same two numbers.
     */
    @Id
    @Column(name = "ITRCTYPE", nullable = false, length = 3)
    public Long getITRCTYPE(){
        return this.ITRCTYPE;
    }

    public void setITRCTYPE(Long val){
        this.ITRCTYPE = val;
    }
    
    @Column(name = "ITRCWRITEOFF", length = 38)
    public Long getITRCWRITEOFF(){
        return this.ITRCWRITEOFF;
    }

    public void setITRCWRITEOFF(Long val){
        this.ITRCWRITEOFF = val;
    }
    
    @Column(name = "ITRCPRIORITY", nullable = false, length = 3)
    public Long getITRCPRIORITY(){
        return this.ITRCPRIORITY;
    }

    public void setITRCPRIORITY(Long val){
        this.ITRCPRIORITY = val;
    }
            
    @Column(name = "DTRCDOC")
    public LocalDate getDTRCDOC(){
        return this.DTRCDOC;
    }

    public void setDTRCDOC(LocalDate val){
        this.DTRCDOC = val;
    }
        
    @Column(name = "MTRCSUM", nullable = false, length = 16)
    public BigDecimal getMTRCSUM(){
        return this.MTRCSUM;
    }

    public void setMTRCSUM(BigDecimal val){
        this.MTRCSUM = val;
    }

    @Column(name = "MTRCLEFT", nullable = false, length = 16)
    public BigDecimal getMTRCLEFT(){
        return this.MTRCLEFT;
    }

    public void setMTRCLEFT(BigDecimal val){
        this.MTRCLEFT = val;
    }

    @Column(name = "CTRCSUMCUR", nullable = false, length = 3)
    public String getCTRCSUMCUR(){
        return this.CTRCSUMCUR;
    }

    public void setCTRCSUMCUR(String val){
        this.CTRCSUMCUR = val;
    }
    
    @Column(name = "CTRCCURC", nullable = false, length = 3)
    public String getCTRCCURC(){
        return CTRCCURC;
    }

    public void setCTRCCURC(String val){
        this.CTRCCURC = val;
    }
    
    @Column(name = "CTRCCONTENT", length = 250)
    public String getCTRCCONTENT(){
        return CTRCCONTENT;
    }

    public void setCTRCCONTENT(String val){
        this.CTRCCONTENT = val;
    }
    
    @Column(name = "CNALFLAG", length = 1)
    public String getCNALFLAG(){
        return CNALFLAG;
    }

    public void setCNALFLAG(String val){
        this.CNALFLAG = val;
    }
    
    @Column(name = "CTRCPURP", length = 1024)
    public String getCTRCPURP(){
        return CTRCPURP;
    }

    public void setCTRCPURP(String val){
        this.CTRCPURP = val;
    }
    
    @Column(name = "CTRCSTATE", length = 1)
    public String getCTRCSTATE(){return this.CTRCSTATE;}
    public void setCTRCSTATE(String val){this.CTRCSTATE = val;}    
    
    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR(){
        return this.IDSMR;
    }

    public void setIDSMR(String val){
        this.IDSMR = val;
    }

    @Transient
    public TrnId getTrcId() {
        // Builds a new TrnId from ITRCNUM and ITRCANUM on each call; if neither is loaded, both
        // arguments are null.
        return new TrnId(getITRCNUM(), getITRCANUM());
    }    

    @Transient
    @Override
    public String getSimpleDocInfo() {
        // Delegates to PDocUtl with the document number, the document date and the full sum
        // MTRCSUM, so the text does not reflect MTRCLEFT.
        return PDocUtl.getSimpleDocInfo(getITRCDOCNUM(), getDTRCDOC(), getMTRCSUM());
    }
}
