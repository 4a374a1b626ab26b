/*
 * JPA entity for a row of table XTRC, built on PTrcBase and keyed by the ITRCNUM and ITRCANUM
 * pair. The same pair serves three roles: the JPA identity, the marked-row identity returned by
 * getMarkLongID1 and getMarkLongID2 in @MarkColumns order, and the TrnId from getTrcId. Because
 * @Id sits on getters, JPA uses property access, so the private fields mark, di and ColorPayAcc
 * are not persisted and their getters are @Transient. They carry per-instance state set by
 * callers: a selection flag, extra dept-info values keyed by column name, and the ColorPayAcc
 * string. getPrintType reads the inherited ITRCTYPE.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.MarkColumns;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.fxpdoc.control.IDeptInfoTable;
import ru.dorrara.fxpdoc.kostrep.IDistinctMarkedPrintType;

/**
 * Сопряженный сопроводительный документ
 */
@Entity(name = "ru.dorrara.fxpdoc.document.PXTrc")
@Table(name="XTRC")
@MarkColumns(columns = {"ITRCNUM", "ITRCANUM"})
public class PXTrc extends PTrcBase implements IID2Markable, IDeptInfoTable, IDistinctMarkedPrintType, Serializable {
	private static final long serialVersionUID = 1L;
            
    // Composite key pair; both must be set before the entity is persisted or marked, since
    // getMarkLongID1 and getMarkLongID2 return them unchanged.
    private Long ITRCNUM;
    private Long ITRCANUM;
    
    private String CTRCACCD;

    private String CTRCMFOA;
    private String CTRCACCA;
    
    private BigDecimal MTRCLEFT;
    private String CTRCCORACCA;
    private String CTRCIDOPEN;

    private String CTRCCLIENT_INN;
    private String CTRCCLIENT_KPP;
    private String CTRCCLIENT_NAME;
    
    /**ИНН стороны "Senders"*/
    private String CTRCINNA;
    
    /**КПП стороны "Senders"*/
    private String CTRCKPPA;
    
    /**Наименование стороны "Senders"*/
    private String CTRCOWNA;
    
    /**Наименование банка стороны "Senders""*/
    private String CTRCBNAMEA;
    
    /**Место банка стороны "Senders""*/
    private String CTRCBCITYA;
    
    /**То же что и для настоящего трн*/
    private String CTRCDWAY;
    /**То же что и для настоящего трн*/
    private String CTRCSTATENC;
    /**То же что и для настоящего трн!*/
    private String CTRCCUR;    
    /**То же что и для настоящего трн*/
    private String CTRCCURC;
    private String CTRCACCC;
    
    /**"Статус" <empty>, V, P*/
    private String CTRCSTATE;
    
    private String CTRCMFOO;
    private String CTRCCORACCO;
    private Long   ITRCSBCODEA;

    private LocalDate DTRCARCHIVE;

    public PXTrc() {
    }

    // Together with getITRCANUM this forms the composite key; the order ITRCNUM then ITRCANUM
    // matches @MarkColumns and the TrnId constructor arguments.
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
    
    @Column(name = "CTRCACCD", nullable = false, length = 25)
    public String getCTRCACCD() {
        return CTRCACCD;
    }

    public void setCTRCACCD(String val){
        this.CTRCACCD = val;
    }

    @Column(name = "CTRCMFOA", length = 11)
    public String getCTRCMFOA() {
        return CTRCMFOA;
    }

    public void setCTRCMFOA(String val){
        this.CTRCMFOA = val;
    }
    
    @Column(name = "CTRCACCA", length = 35)
    public String getCTRCACCA() {
        return CTRCACCA;
    }

    public void setCTRCACCA(String val){
        this.CTRCACCA = val;
    }

    @Column(name = "MTRCLEFT", nullable = false, length = 16)
    public BigDecimal getMTRCLEFT() {
        return this.MTRCLEFT;
    }

    public void setMTRCLEFT(BigDecimal val){
        this.MTRCLEFT = val;
    }
    
    @Column(name = "CTRCCORACCA", length = 20)
    public String getCTRCCORACCA(){
        return CTRCCORACCA;
    }

    public void setCTRCCORACCA(String val){
        this.CTRCCORACCA = val;
    }

    @Column(name = "CTRCIDOPEN", length = 30)
    public String getCTRCIDOPEN(){
        return CTRCIDOPEN;
    }

    public void setCTRCIDOPEN(String val){
        this.CTRCIDOPEN = val;
    }

    @Column(name = "CTRCCLIENT_INN", length = 13)
    public String getCTRCCLIENT_INN(){
        return CTRCCLIENT_INN;
    }

    public void setCTRCCLIENT_INN(String val){
        this.CTRCCLIENT_INN = val;
    }

    @Column(name = "CTRCCLIENT_KPP", length = 9)
    public String getCTRCCLIENT_KPP(){
        return CTRCCLIENT_KPP;
    }

    public void setCTRCCLIENT_KPP(String val){
        this.CTRCCLIENT_KPP = val;
    }

    @Column(name = "CTRCCLIENT_NAME", length = 300)
    public String getCTRCCLIENT_NAME(){
        return CTRCCLIENT_NAME;
    }

    public void setCTRCCLIENT_NAME(String val){
        this.CTRCCLIENT_NAME = val;
    }

    ////////////////////////////////

    @Column(name = "CTRCINNA", length = 13)
    public String getCTRCINNA(){
        return CTRCINNA;
    }

    public void setCTRCINNA(String val){
        this.CTRCINNA = val;
    }
    
    @Column(name = "CTRCKPPA", length = 9)
    public String getCTRCKPPA(){
        return CTRCKPPA;
    }

    public void setCTRCKPPA(String val){
        this.CTRCKPPA = val;
    }
    
    @Column(name = "CTRCOWNA", length = 300)
    public String getCTRCOWNA(){
        return CTRCOWNA;
    }

    public void setCTRCOWNA(String val){
        this.CTRCOWNA = val;
    }
    
    @Column(name = "CTRCBNAMEA", length = 160)
    public String getCTRCBNAMEA(){
        return CTRCBNAMEA;
    }

    public void setCTRCBNAMEA(String val){
        this.CTRCBNAMEA = val;
    }
    
    @Column(name = "CTRCBCITYA", length = 30)
    public String getCTRCBCITYA(){
        return CTRCBCITYA;
    }

    public void setCTRCBCITYA(String val){
        this.CTRCBCITYA = val;
    }

    
    ////////////////////////////////
    
    @Column(name = "CTRCDWAY", length = 1)
    public String getCTRCDWAY(){
        return CTRCDWAY;
    }

    public void setCTRCDWAY(String val){
        this.CTRCDWAY = val;
    }    

    @Column(name = "CTRCSTATENC", nullable = false, length = 1)
    public String getCTRCSTATENC(){
        return this.CTRCSTATENC;
    }

    public void setCTRCSTATENC(String val){
        this.CTRCSTATENC = val;
    }
    
    @Column(name = "CTRCCUR", nullable = false, length = 3)
    public String getCTRCCUR(){
        return this.CTRCCUR;
    }

    public void setCTRCCUR(String val){
        this.CTRCCUR = val;
    }
    
    @Column(name = "CTRCCURC", nullable = false, length = 3)
    public String getCTRCCURC(){
        return CTRCCURC;
    }

    public void setCTRCCURC(String val){
        this.CTRCCURC = val;
    }
    
    @Column(name = "CTRCACCC", nullable = false, length = 25)
    public String getCTRCACCC(){return this.CTRCACCC;}
    public void setCTRCACCC(String val){this.CTRCACCC = val;}
        
    @Column(name = "CTRCSTATE", length = 1)
    public String getCTRCSTATE(){return this.CTRCSTATE;}
    public void setCTRCSTATE(String val){this.CTRCSTATE = val;}
    
    @Column(name = "CTRCMFOO", length = 11)
    public String getCTRCMFOO(){return this.CTRCMFOO;}
    public void setCTRCMFOO(String val){this.CTRCMFOO = val;}
    
    @Column(name = "CTRCCORACCO", length = 25)
    public String getCTRCCORACCO(){return this.CTRCCORACCO;}
    public void setCTRCCORACCO(String val){this.CTRCCORACCO = val;}
    
    @Column(name = "ITRCSBCODEA", length = 10)
    public Long getITRCSBCODEA(){return this.ITRCSBCODEA;}
    public void setITRCSBCODEA(Long val){this.ITRCSBCODEA = val;}

    @Column(name = "DTRCARCHIVE", nullable = false)
   public LocalDate getDTRCARCHIVE() {
        return DTRCARCHIVE;
    }

    public void setDTRCARCHIVE(LocalDate DTRCARCHIVE) {
        this.DTRCARCHIVE = DTRCARCHIVE;
    }

    
    
    
    @Transient
    public TrnId getTrcId() { 
        // Creates a new TrnId on each call, so callers get a value built from the current key.
        return new TrnId(getITRCNUM(), getITRCANUM());
    }

    @Transient
    @Override
    public Long getMarkLongID1() {
        // First mark id, matching the first @MarkColumns entry ITRCNUM.
        return getITRCNUM();
    }

    @Transient
    @Override
    public Long getMarkLongID2() {
        // Second mark id, matching ITRCANUM, the second @MarkColumns entry.
        return getITRCANUM();
    }

    // The selection flag is kept only in memory; JPA does not map it, so it starts false on each
    // new or loaded instance.
    private boolean mark;
    @Transient
    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }    

    
    // Holds dept-info values by column name; as a HashMap it accepts null values and is not
    // synchronized, and each instance has its own map.
    private final Map<String, Object> di = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getDeptInfoColumn(String name) {
        // Returns null both for an absent name and for a stored null; because the cast is
        // unchecked, a wrong T fails only where the caller uses the result, e.g. a stored Long
        // read into a String variable throws ClassCastException there.
        return (T) di.getOrDefault(name, null);
    }

    @Override
    public void setDeptInfoColumn(String name, Object value) {
        // A second call with the same name replaces the earlier value.
        di.put(name, value);
    }    

    @Override
    @Transient
    @ProxyFor(columnName = "ITRCTYPE")
    public Long getPrintType() {
        // Exposes the inherited ITRCTYPE as the print type; @ProxyFor names ITRCTYPE as the column
        // behind it.
        return getITRCTYPE();
    } 
    
    // Not mapped to a column; callers fill it through setColorPayAcc.
    private String ColorPayAcc;
        
    /*Картотека счета отправителя*/
    @Transient
    public String getColorPayAcc() {
        return ColorPayAcc;
    }

    public void setColorPayAcc(String ColorPayAcc) {
        this.ColorPayAcc = ColorPayAcc;
    }
}
