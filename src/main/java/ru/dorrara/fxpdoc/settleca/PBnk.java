/*
 * Maps one row of the V_XBNK_NEW view to a bank document entity using property access, so the
 * annotations on the getters define the mapping and each getter/setter pair is a column unless it
 * is marked @Transient. Beyond the stored columns, it carries a client attribute holder that is
 * kept only in memory. It exposes IBNKID as the mark key for the IDMarkable base and looks up the
 * currency of the CBNKACCO account through a database call each time it is asked. It also builds a
 * short document summary from number, date and sum, and PBnkTrn reuses all of this against another
 * view.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * The explicit entity name is the fully qualified class name, so queries must refer to the entity
 * by that string rather than by the simple name PBnk.
 */
@Entity(name="ru.dorrara.fxpdoc.settleca.PBnk")
@Table(name = "V_XBNK_NEW")
public class PBnk extends IDMarkable implements Serializable, IPojoSimpleDocInfo{

	private static final long serialVersionUID = 19082021141006L;
	
	private Long iBnkType;
	private Long iBnkDocNum;
	private String cBnkAcco;
	private String cBnkAccA;
	private BigDecimal mBnkSum;
	private BigDecimal mBnkSumRest;
	private String cBnkCur;
	private String cBnkMfoA;
	private String iBnkSbCodeA;
	private String cBnkCorAccA;
	private String cBnkVO;
	private Long iBnkPriority;
	private String iBnkInnO;
	private String cBnkKPPO;
	private String cBnkNameO;
	private String iBnkInnA;
	private String cBnkKPPA;
	private String cBnkNameA;
	private LocalDate dBnkDoc;
	private LocalDate dBnkVal;
	private String cBnkPurp;
	private Long iBnkID;
	private LocalDate dBnkLoad;
	private LocalDate dBnkReg;
	private String cBnkProc_Result;
	private String cBnkDC;
	private Long iBnkPortionID;
	private String cBnkAcco_CH;
	private String cACCCusBan;
	private String cACCIdEdit;
	private String cBnkOriginalAcco;
	private String iaccotd;
	private String CBNKDWAY;
	private String cBnkUniqueNum;             //Уникальный номер документа
	
	private PBnkClientAttr ClientAttr;

    /**
     * A column with updatable = false, like this one, is written only on insert; a value changed
     * through the setter on a loaded entity is left out of UPDATE statements.
     */
    @Column(name = "IBNKTYPE", nullable = false, length = 3, updatable = false)
    public Long getIBNKTYPE() {
        return iBnkType;
    }

    public void setIBNKTYPE(Long val) {
        this.iBnkType = val;
    }

    @Column(name = "IBNKDOCNUM", length = 7, updatable = false)
    public Long getIBNKDOCNUM() {
        return iBnkDocNum;
    }

    public void setIBNKDOCNUM(Long val) {
        this.iBnkDocNum = val;
    }

    @Column(name = "CBNKACCO", length = 35)
    public String getCBNKACCO() {
        return cBnkAcco;
    }

    public void setCBNKACCO(String val) {
        this.cBnkAcco = val;
    }

    @Column(name = "CBNKACCA", length = 35)
    public String getCBNKACCA() {
        return cBnkAccA;
    }

    public void setCBNKACCA(String val) {
        this.cBnkAccA = val;
    }

    /**
     * MBNKSUM and MBNKSUMREST are both non-null and insert-only, so a changed sum or rest on a
     * loaded document is not saved through this entity.
     */
    @Column(name = "MBNKSUM", nullable = false, length = 18, updatable = false)
    public BigDecimal getMBNKSUM() {
        return mBnkSum;
    }

    public void setMBNKSUM(BigDecimal val) {
        this.mBnkSum = val;
    }

    @Column(name = "MBNKSUMREST", nullable = false, length = 18, updatable = false)
    public BigDecimal getMBNKSUMREST() {
        return mBnkSumRest;
    }

    public void setMBNKSUMREST(BigDecimal val) {
        this.mBnkSumRest = val;
    }

    @Column(name = "CBNKCUR", nullable = false, length = 3)
    public String getCBNKCUR() {
        return cBnkCur;
    }

    public void setCBNKCUR(String val) {
        this.cBnkCur = val;
    }

    @Column(name = "CBNKMFOA", length = 9)
    public String getCBNKMFOA() {
        return cBnkMfoA;
    }

    public void setCBNKMFOA(String val) {
        this.cBnkMfoA = val;
    }

    @Column(name = "IBNKSBCODEA", length = 10)
    public String getIBNKSBCODEA() {
        return iBnkSbCodeA;
    }

    public void setIBNKSBCODEA(String val) {
        this.iBnkSbCodeA = val;
    }

    @Column(name = "CBNKCORACCA", length = 25)
    public String getCBNKCORACCA() {
        return cBnkCorAccA;
    }

    public void setCBNKCORACCA(String val) {
        this.cBnkCorAccA = val;
    }

    @Column(name = "CBNKVO", length = 2)
    public String getCBNKVO() {
        return cBnkVO;
    }

    public void setCBNKVO(String val) {
        this.cBnkVO = val;
    }

    @Column(name = "IBNKPRIORITY", length = 1)
    public Long getIBNKPRIORITY() {
        return iBnkPriority;
    }

    public void setIBNKPRIORITY(Long val) {
        this.iBnkPriority = val;
    }

    @Column(name = "IBNKINNO", length = 12)
    public String getIBNKINNO() {
        return iBnkInnO;
    }

    public void setIBNKINNO(String val) {
        this.iBnkInnO = val;
    }

    @Column(name = "CBNKKPPO", length = 9)
    public String getCBNKKPPO() {
        return cBnkKPPO;
    }

    public void setCBNKKPPO(String val) {
        this.cBnkKPPO = val;
    }

    @Column(name = "CBNKNAMEO", length = 300)
    public String getCBNKNAMEO() {
        return cBnkNameO;
    }

    public void setCBNKNAMEO(String val) {
        this.cBnkNameO = val;
    }

    @Column(name = "IBNKINNA", length = 12)
    public String getIBNKINNA() {
        return iBnkInnA;
    }

    public void setIBNKINNA(String val) {
        this.iBnkInnA = val;
    }

    @Column(name = "CBNKKPPA", length = 9)
    public String getCBNKKPPA() {
        return cBnkKPPA;
    }

    public void setCBNKKPPA(String val) {
        this.cBnkKPPA = val;
    }

    @Column(name = "CBNKNAMEA", length = 300)
    public String getCBNKNAMEA() {
        return cBnkNameA;
    }

    public void setCBNKNAMEA(String val) {
        this.cBnkNameA = val;
    }

    @Column(name = "DBNKDOC", updatable = false)
    public LocalDate getDBNKDOC() {
        return dBnkDoc;
    }

    public void setDBNKDOC(LocalDate val) {
        this.dBnkDoc = val;
    }

    @Column(name = "DBNKVAL")
    public LocalDate getDBNKVAL() {
        return dBnkVal;
    }

    public void setDBNKVAL(LocalDate val) {
        this.dBnkVal = val;
    }

    @Column(name = "CBNKPURP", length = 1024)
    public String getCBNKPURP() {
        return cBnkPurp;
    }

    public void setCBNKPURP(String val) {
        this.cBnkPurp = val;
    }

    @Id
    @Column(name = "IBNKID", nullable = false, length = 12, updatable = false)
    public Long getIBNKID() {
        return iBnkID;
    }

    public void setIBNKID(Long val) {
        this.iBnkID = val;
    }

    @Column(name = "DBNKLOAD")
    public LocalDate getDBNKLOAD() {
        return dBnkLoad;
    }

    public void setDBNKLOAD(LocalDate val) {
        this.dBnkLoad = val;
    }

    @Column(name = "DBNKREG")
    public LocalDate getDBNKREG() {
        return dBnkReg;
    }

    public void setDBNKREG(LocalDate val) {
        this.dBnkReg = val;
    }

    @Column(name = "CBNKPROC_RESULT", length = 1)
    public String getCBNKPROC_RESULT() {
        return cBnkProc_Result;
    }

    public void setCBNKPROC_RESULT(String val) {
        this.cBnkProc_Result = val;
    }

    /**
     * CBNKDC and IBNKPORTIONID must be present when the row is inserted and are never changed by
     * updates made through this entity.
     */
    @Column(name = "CBNKDC", nullable = false, length = 1, updatable = false)
    public String getCBNKDC() {
        return cBnkDC;
    }

    public void setCBNKDC(String val) {
        this.cBnkDC = val;
    }

    @Column(name = "IBNKPORTIONID", nullable = false, length = 38, updatable = false)
    public Long getIBNKPORTIONID() {
        return iBnkPortionID;
    }

    public void setIBNKPORTIONID(Long val) {
        this.iBnkPortionID = val;
    }

    @Column(name = "CBNKACCO_CH", length = 1, updatable = false)
    public String getCBNKACCO_CH() {
        return cBnkAcco_CH;
    }

    public void setCBNKACCO_CH(String val) {
        this.cBnkAcco_CH = val;
    }

    @Column(name = "CACCCUSBAN", length = 1, updatable = false)
    public String getCACCCUSBAN() {
        return cACCCusBan;
    }

    public void setCACCCUSBAN(String val) {
        this.cACCCusBan = val;
    }

    @Column(name = "CACCIDEDIT", length = 30, updatable = false)
    public String getCACCIDEDIT() {
        return cACCIdEdit;
    }

    public void setCACCIDEDIT(String val) {
        this.cACCIdEdit = val;
    }

    @Column(name = "CBNKORIGINALACCO", length = 35)
    public String getCBNKORIGINALACCO() {
        return cBnkOriginalAcco;
    }

    public void setCBNKORIGINALACCO(String val) {
        this.cBnkOriginalAcco = val;
    }

    @Column(name = "IACCOTD", length = 30, updatable = false)
    public String getIACCOTD() {
        return iaccotd;
    }

    public void setIACCOTD(String val) {
        this.iaccotd = val;
    }

    /**
     * Updatable here; PBnkTrn overrides this getter to make the same column insert-only in its
     * view.
     */
    @Column(name = "CBNKDWAY", length = 1)
    public String getCBNKDWAY() {
        return CBNKDWAY;
    }

    public void setCBNKDWAY(String val) {
        this.CBNKDWAY = val;
    }

    @Column(name = "CBNKUNIQUENUM", length = 30, updatable = false)
    public String getCBNKUNIQUENUM() {
        return cBnkUniqueNum;
    }

    public void setCBNKUNIQUENUM(String val) {
        this.cBnkUniqueNum = val;
    }
    
	@Transient
	@Override
	public Long getMarkLongID(){
		return getIBNKID();
	}
	
	@Override
	public boolean isMark(){
		return super.isMark();
	}
	
    @Transient
	public PBnkClientAttr getClientAttr() {
		return ClientAttr;
	}

	public void setClientAttr(PBnkClientAttr clientAttr) {
		this.ClientAttr = clientAttr;
	}
	
	/**
	 * возвращает код валюты счета по номеру счета
	 */
	@Transient
	public String getCBNKACCO_CUR(){
		
		// With no account number, no lookup is made and null is returned without touching the
		// database.
		if(getCBNKACCO()==null)
			return null;
		
		// The key "acc" carries the account into the ACC_INFO.Get_AccCur call, and the currency is
		// read back from the key "cur".
		ParamMap pm = new ParamMap("acc", getCBNKACCO());
		try{
			// Runs in the application's common task context rather than one supplied by the
			// caller, and repeats the query on every call because nothing is cached here.
			pm.exec(BaseApp.APP().getCommonTaskContext(), PBnk.class, "ACC_INFO.Get_AccCur");		
			return pm.getString("cur");
		}catch(SQLExpressionException ex){
			// The checked SQLExpressionException is rethrown inside an unchecked RuntimeException,
			// so the getter keeps a plain signature and callers find the original as the cause.
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	@Transient
	public String getSimpleDocInfo(){
		// Passes the document number, document date and sum; the format of the resulting text is
		// decided by PDocUtl.
		return PDocUtl.getSimpleDocInfo(this.getIBNKDOCNUM(), this.getDBNKDOC(), this.getMBNKSUM());
	}
}
