/*
 * Maps one row of table DP_XDOC to a bean whose persistent state is read through annotated
 * getters, with ID as the primary key, and ties its marks to table DP_DOC_MF through that same ID.
 * Each column property is a plain field whose getter and setter return and store the value
 * unchanged. Next to the columns, each instance keeps a map of department info values, filled by
 * setDeptInfoColumn and read back by getDeptInfoColumn. Getters marked @Transient are not mapped:
 * they either derive a value from the columns (mark key, short document info, print type,
 * interbank flag) or hold in-memory state (hold sum, account colour).
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.dataset.mark.MarkTable;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.fxpdoc.control.IDeptInfoTable;
import ru.dorrara.fxpdoc.kostrep.IDistinctMarkedPrintType;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.utils.U;

@Table(name = "DP_XDOC")
@MarkTable(name = "DP_DOC_MF")
public class PDpXdoc extends IDMarkable implements Serializable, IDeptInfoTable, IPojoSimpleDocInfo, IDistinctMarkedPrintType {

    /**
     * Fixed version for Java serialization; changing it makes instances serialized earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The mark key is the row's own ID, so it stays null until setID has been called.
     */
    @Transient
    public Long getMarkLongID() {
        return getID();
    }

    private Long ITYPE;

    /**
     * JPA applies the length attribute only to string-valued columns, so here and on the other
     * Long properties it does not affect the mapping.
     */
    @Column(name = "ITYPE", length = 3)
    public Long getITYPE() {
        return ITYPE;
    }

    public void setITYPE(Long val) {
        ITYPE = val;
    }

    private Long ISOP;

    @Column(name = "ISOP", length = 3)
    public Long getISOP() {
        return ISOP;
    }

    public void setISOP(Long val) {
        ISOP = val;
    }

    private Long IBATHNUM;

    @Column(name = "IBATHNUM", length = 4)
    public Long getIBATHNUM() {
        return IBATHNUM;
    }

    public void setIBATHNUM(Long val) {
        IBATHNUM = val;
    }

    private Long IDOCNUM;

    @Column(name = "IDOCNUM", length = 16)
    public Long getIDOCNUM() {
        return IDOCNUM;
    }

    public void setIDOCNUM(Long val) {
        IDOCNUM = val;
    }

    private String CPAYERACC;

    @Column(name = "CPAYERACC", length = 25)
    public String getCPAYERACC() {
        return CPAYERACC;
    }

    public void setCPAYERACC(String val) {
        CPAYERACC = val;
    }

    private String CRECIPMFO;

    @Column(name = "CRECIPMFO", length = 9)
    public String getCRECIPMFO() {
        return CRECIPMFO;
    }

    public void setCRECIPMFO(String val) {
        CRECIPMFO = val;
    }

    private String CRECIPACC;

    @Column(name = "CRECIPACC", length = 25)
    public String getCRECIPACC() {
        return CRECIPACC;
    }

    public void setCRECIPACC(String val) {
        CRECIPACC = val;
    }

    private BigDecimal MSUMM;

    /**
     * Document amount; getSimpleDocInfo passes it to PDocUtl together with IDOCNUM and DDOC.
     */
    @Column(name = "MSUMM", length = 16)
    public BigDecimal getMSUMM() {
        return MSUMM;
    }

    public void setMSUMM(BigDecimal val) {
        MSUMM = val;
    }

    private String CCUR;

    @Column(name = "CCUR", length = 3)
    public String getCCUR() {
        return CCUR;
    }

    public void setCCUR(String val) {
        CCUR = val;
    }

    private String CPAYERCUR;

    @Column(name = "CPAYERCUR", length = 3)
    public String getCPAYERCUR() {
        return CPAYERCUR;
    }

    public void setCPAYERCUR(String val) {
        CPAYERCUR = val;
    }

    private String CCURC;

    @Column(name = "CCURC", length = 3)
    public String getCCURC() {
        return CCURC;
    }

    public void setCCURC(String val) {
        CCURC = val;
    }

    private Long CRECIPSBCODE;

    @Column(name = "CRECIPSBCODE", length = 10)
    public Long getCRECIPSBCODE() {
        return CRECIPSBCODE;
    }

    public void setCRECIPSBCODE(Long val) {
        CRECIPSBCODE = val;
    }

    private String CRECIPCORACC;

    @Column(name = "CRECIPCORACC", length = 25)
    public String getCRECIPCORACC() {
        return CRECIPCORACC;
    }

    public void setCRECIPCORACC(String val) {
        CRECIPCORACC = val;
    }

    private Long IDDOCTYPE;

    @Column(name = "IDDOCTYPE", length = 38)
    public Long getIDDOCTYPE() {
        return IDDOCTYPE;
    }

    public void setIDDOCTYPE(Long val) {
        IDDOCTYPE = val;
    }

    private String COPER;

    @Column(name = "COPER", length = 30)
    public String getCOPER() {
        return COPER;
    }

    public void setCOPER(String val) {
        COPER = val;
    }

    private String CPAYERINN;

    @Column(name = "CPAYERINN", length = 13)
    public String getCPAYERINN() {
        return CPAYERINN;
    }

    public void setCPAYERINN(String val) {
        CPAYERINN = val;
    }

    private String CPAYERKPP;

    @Column(name = "CPAYERKPP", length = 9)
    public String getCPAYERKPP() {
        return CPAYERKPP;
    }

    public void setCPAYERKPP(String val) {
        CPAYERKPP = val;
    }

    private String CPAYERNAME;

    @Column(name = "CPAYERNAME", length = 300)
    public String getCPAYERNAME() {
        return CPAYERNAME;
    }

    public void setCPAYERNAME(String val) {
        CPAYERNAME = val;
    }

    private String CRECIPINN;

    @Column(name = "CRECIPINN", length = 13)
    public String getCRECIPINN() {
        return CRECIPINN;
    }

    public void setCRECIPINN(String val) {
        CRECIPINN = val;
    }

    private String CRECIPKPP;

    @Column(name = "CRECIPKPP", length = 9)
    public String getCRECIPKPP() {
        return CRECIPKPP;
    }

    public void setCRECIPKPP(String val) {
        CRECIPKPP = val;
    }

    private String CRECIPNAME;

    @Column(name = "CRECIPNAME", length = 300)
    public String getCRECIPNAME() {
        return CRECIPNAME;
    }

    public void setCRECIPNAME(String val) {
        CRECIPNAME = val;
    }

    private String CRECIPBANKNAME;

    @Column(name = "CRECIPBANKNAME", length = 160)
    public String getCRECIPBANKNAME() {
        return CRECIPBANKNAME;
    }

    public void setCRECIPBANKNAME(String val) {
        CRECIPBANKNAME = val;
    }

    private String CRECIPBANKCITY;

    @Column(name = "CRECIPBANKCITY", length = 30)
    public String getCRECIPBANKCITY() {
        return CRECIPBANKCITY;
    }

    public void setCRECIPBANKCITY(String val) {
        CRECIPBANKCITY = val;
    }

    private String CVO;

    @Column(name = "CVO", length = 2)
    public String getCVO() {
        return CVO;
    }

    public void setCVO(String val) {
        CVO = val;
    }

    private Long IPRIORITY;

    @Column(name = "IPRIORITY", length = 1)
    public Long getIPRIORITY() {
        return IPRIORITY;
    }

    public void setIPRIORITY(Long val) {
        IPRIORITY = val;
    }

    private String CDWAY;

    @Column(name = "CDWAY", length = 1)
    public String getCDWAY() {
        return CDWAY;
    }

    public void setCDWAY(String val) {
        CDWAY = val;
    }

    private String CFROM;

    @Column(name = "CFROM", length = 512)
    public String getCFROM() {
        return CFROM;
    }

    public void setCFROM(String val) {
        CFROM = val;
    }

    private String CPURP;

    @Column(name = "CPURP", length = 1024)
    public String getCPURP() {
        return CPURP;
    }

    public void setCPURP(String val) {
        CPURP = val;
    }

    private LocalDateTime DTCREATE;

    /**
     * Unlike DDOC, DCREATE, DSHADOW and DVAL, which are LocalDate, this value also carries a time
     * of day.
     */
    @Column(name = "DTCREATE")
    public LocalDateTime getDTCREATE() {
        return DTCREATE;
    }

    public void setDTCREATE(LocalDateTime val) {
        DTCREATE = val;
    }

    private LocalDate DDOC;

    @Column(name = "DDOC")
    public LocalDate getDDOC() {
        return DDOC;
    }

    public void setDDOC(LocalDate val) {
        DDOC = val;
    }

    private LocalDate DCREATE;

    @Column(name = "DCREATE")
    public LocalDate getDCREATE() {
        return DCREATE;
    }

    public void setDCREATE(LocalDate val) {
        DCREATE = val;
    }

    private LocalDate DSHADOW;

    @Column(name = "DSHADOW")
    public LocalDate getDSHADOW() {
        return DSHADOW;
    }

    public void setDSHADOW(LocalDate val) {
        DSHADOW = val;
    }

    private Long ID;

    /**
     * Primary key, declared non-nullable; getMarkLongID returns this same value as the mark key.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        ID = val;
    }

    private LocalDate DVAL;

    @Column(name = "DVAL")
    public LocalDate getDVAL() {
        return DVAL;
    }

    public void setDVAL(LocalDate val) {
        DVAL = val;
    }

    private Long IANNEXLEAF;

    @Column(name = "IANNEXLEAF", length = 38)
    public Long getIANNEXLEAF() {
        return IANNEXLEAF;
    }

    public void setIANNEXLEAF(Long val) {
        IANNEXLEAF = val;
    }

    private Long IACPTTERM;

    @Column(name = "IACPTTERM", length = 38)
    public Long getIACPTTERM() {
        return IACPTTERM;
    }

    public void setIACPTTERM(Long val) {
        IACPTTERM = val;
    }

    private String IDSMR;

    /*
     * Идентификатор подразделения
     */
    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        IDSMR = val;
    }

    /**
     * Per-row store for department info columns. It has no getter, so it is not part of the
     * mapping. HashMap is Serializable, so the map is kept when the object is serialized. It is
     * not synchronized.
     */
    private final HashMap<String, Object> map = new HashMap<>();

    /**
     * Определяет к какому подразделению принадлежит строка в таблице
     */
    @Override
    public <T> T getDeptInfoColumn(String name) {
        // The cast is unchecked, so a wrong target type surfaces as ClassCastException where the
        // caller assigns the result; a name that was never set returns null.
        return (T) map.get(name);
    }

    /**
     * Этот метод служит для того чтобы распределить данные к подразделениям в
     * результирующем датасете Проставляет информацию с признаком подразделения
     * стоящий в имени колонки
     */
    @Override
    public void setDeptInfoColumn(String name, Object value) {
        // Setting the same name again replaces the earlier value; HashMap also accepts a null name
        // or value.
        map.put(name, value);
    }

    @Override
    @Transient
    public String getSimpleDocInfo() {
        // Builds the text from document number, document date and amount via PDocUtl; none of
        // these three columns is declared non-nullable, so any of them may be null when this is
        // called.
        return PDocUtl.getSimpleDocInfo(getIDOCNUM(), getDDOC(), getMSUMM());
    }

    @Override
    @Transient
    @ProxyFor(columnName = "ITYPE")
    public Long getPrintType() {
        // Print type is ITYPE read through its getter; @ProxyFor names ITYPE as the column behind
        // this value.
        return getITYPE();
    }

    /**
     * Определяет является ли документ документом типа Межбанк
     */
    @Transient
    public boolean isInterBank() {
        // Reads ITYPE through getPrintType, narrows it to int, and passes it with thirteen listed
        // type codes to U.inInt. A null ITYPE throws NullPointerException at intValue() before
        // that call, so ITYPE must be loaded first.
        return U.inInt(getPrintType().intValue(), new int[]{1, 2, 3, 14, 24, 25, 26, 6, 7, 8, 20, 35, 36});
    }

    /**
     * Сумма по документу, на которой нужно сделать замещение счета плательщика
     * Используется только при замещении счета клиента. По умолчанию равно
     * NULL;
     */
    private BigDecimal HoldSum;

    /**
     * Цвет счета, на который присоединить панель для "холдирования"
     */
    private String ColorPayAcc;

    /**
     * HoldSum and ColorPayAcc are not mapped, so they live only in memory and are not restored
     * when the row is read again.
     */
    @Transient
    public BigDecimal getHoldSum() {
        return HoldSum;
    }

    /**
     * Passing null puts the hold sum back to its default state.
     */
    public void setHoldSum(BigDecimal HoldSum) {
        this.HoldSum = HoldSum;
    }

    @Transient
    public String getColorPayAcc() {
        return ColorPayAcc;
    }

    public void setColorPayAcc(String ColorPayAcc) {
        this.ColorPayAcc = ColorPayAcc;
    }
}
