/*
 * Maps rows of table DVC to a JPA entity whose mapping is declared on the getters, so the provider
 * reads and writes each column through its getter/setter pair. A row is identified by the two Long
 * columns ITRNNUM and ITRNANUM, and getMarkLongID1 and getMarkLongID2 hand those same two values
 * to the ID2Markable base. Beside the mapped columns the object carries values that are never
 * persisted: a time of day decoded from ITRNBNKID, a name-to-value map filled through
 * IDeptInfoTable, a short document summary built by PDocUtl, and two caller-set fields, HoldSum
 * and ColorPayAcc.
 */
package ru.dorrara.fxpdoc.vctrl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.dataset.mark.MarkColumns;
import ru.dorrara.fxpdoc.control.IDeptInfoTable;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

@Entity(name = "ru.dorrara.fxpdoc.vctrl.PDvc")
@Table(name = "DVC")
@MarkColumns(columns = {"ITRNNUM", "ITRNANUM"})
public class PDvc extends ID2Markable implements IPojoSimpleDocInfo, IDeptInfoTable, Serializable {

    // Fixed stream version for Java serialization; changing it makes previously serialized
    // instances fail to deserialize with InvalidClassException.
    private static final long serialVersionUID = 12042021l;

    // Backing fields only: because @Id and @Column sit on the getters, JPA uses property access,
    // so renaming a field has no mapping effect but renaming a getter changes the mapped property.
    private Long ITRNNUM, ITRNANUM;
    private String CTRNCUR, CTRNACCD, CTRNCURC, CTRNACCC, CTRNCLIENT_NAME, CTRNCLIENT_INN, CTRNCLIENT_KPP,
            CTRNCORACCA, CTRNBNAMEA, CTRNOWNA, CTRNINNA, CTRNKPPA, IDSMR;
    private LocalDate DTRNSHADOW, DTRNVAL, DTRNCREATE, DTRNDOC;
    private BigDecimal MTRNSUM, MTRNRSUM, MTRNSUMC;
    private Long ITRNTYPE, ITRNDOCNUM, ITRNBATNUM, ITRNPRIORITY, ITRNSOP, ITRNSBCODEA, ITRNBNKID;
    private String CTRNPURP, CTRNIDOPEN, CTRNDWAY, CTRNMFOA, CTRNACCA, CTRNVO, CTRNTEXT1, CTRNTEXT4;

    public PDvc() {
    }

    // First half of the two-column key; together with ITRNANUM it identifies one DVC row, and both
    // columns are declared non-null.
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        return ITRNNUM;
    }

    public void setITRNNUM(Long val) {
        this.ITRNNUM = val;
    }

    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        return ITRNANUM;
    }

    public void setITRNANUM(Long val) {
        this.ITRNANUM = val;
    }

    // The setters accept any value, including null; the non-null and length limits declared on
    // @Column are not enforced by this class.
    @Column(name = "CTRNCUR", nullable = false, length = 3)
    public String getCTRNCUR() {
        return CTRNCUR;
    }

    public void setCTRNCUR(String val) {
        this.CTRNCUR = val;
    }

    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD() {
        return CTRNACCD;
    }

    public void setCTRNACCD(String val) {
        this.CTRNACCD = val;
    }

    @Column(name = "CTRNCURC", nullable = false, length = 3)
    public String getCTRNCURC() {
        return CTRNCURC;
    }

    public void setCTRNCURC(String val) {
        this.CTRNCURC = val;
    }

    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC() {
        return CTRNACCC;
    }

    public void setCTRNACCC(String val) {
        this.CTRNACCC = val;
    }

    @Column(name = "CTRNCLIENT_NAME", length = 300)
    public String getCTRNCLIENT_NAME() {
        return CTRNCLIENT_NAME;
    }

    public void setCTRNCLIENT_NAME(String val) {
        this.CTRNCLIENT_NAME = val;
    }

    @Column(name = "CTRNCLIENT_INN", length = 13)
    public String getCTRNCLIENT_INN() {
        return CTRNCLIENT_INN;
    }

    public void setCTRNCLIENT_INN(String val) {
        this.CTRNCLIENT_INN = val;
    }

    @Column(name = "CTRNCLIENT_KPP", length = 9)
    public String getCTRNCLIENT_KPP() {
        return CTRNCLIENT_KPP;
    }

    public void setCTRNCLIENT_KPP(String val) {
        this.CTRNCLIENT_KPP = val;
    }

    @Column(name = "CTRNMFOA", length = 11)
    public String getCTRNMFOA() {
        return CTRNMFOA;
    }

    public void setCTRNMFOA(String val) {
        this.CTRNMFOA = val;
    }

    @Column(name = "CTRNCORACCA", length = 25)
    public String getCTRNCORACCA() {
        return CTRNCORACCA;
    }

    public void setCTRNCORACCA(String val) {
        this.CTRNCORACCA = val;
    }

    @Column(name = "CTRNBNAMEA", length = 160)
    public String getCTRNBNAMEA() {
        return CTRNBNAMEA;
    }

    public void setCTRNBNAMEA(String val) {
        this.CTRNBNAMEA = val;
    }

    @Column(name = "CTRNOWNA", length = 300)
    public String getCTRNOWNA() {
        return CTRNOWNA;
    }

    public void setCTRNOWNA(String val) {
        this.CTRNOWNA = val;
    }

    @Column(name = "CTRNINNA", length = 13)
    public String getCTRNINNA() {
        return CTRNINNA;
    }

    public void setCTRNINNA(String val) {
        this.CTRNINNA = val;
    }

    @Column(name = "CTRNKPPA", length = 9)
    public String getCTRNKPPA() {
        return CTRNKPPA;
    }

    public void setCTRNKPPA(String val) {
        this.CTRNKPPA = val;
    }

    @Column(name = "DTRNSHADOW")
    public LocalDate getDTRNSHADOW() {
        return DTRNSHADOW;
    }

    public void setDTRNSHADOW(LocalDate val) {
        this.DTRNSHADOW = val;
    }

    @Column(name = "DTRNVAL")
    public LocalDate getDTRNVAL() {
        return DTRNVAL;
    }

    public void setDTRNVAL(LocalDate val) {
        this.DTRNVAL = val;
    }

    // LocalDate holds no time of day; getDTRNCREATE_TIME supplies a time-of-day part, taken from
    // ITRNBNKID.
    @Column(name = "DTRNCREATE", nullable = false)
    public LocalDate getDTRNCREATE() {
        return DTRNCREATE;
    }

    public void setDTRNCREATE(LocalDate val) {
        this.DTRNCREATE = val;
    }

    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC() {
        return DTRNDOC;
    }

    public void setDTRNDOC(LocalDate val) {
        this.DTRNDOC = val;
    }

    // This currency amount, not the rouble amount MTRNRSUM, is what getSimpleDocInfo passes to
    // PDocUtl.
    @Column(name = "MTRNSUM", nullable = false, length = 16)  //сумма в валюте
    public BigDecimal getMTRNSUM() {
        return MTRNSUM;
    }

    public void setMTRNSUM(BigDecimal val) {
        this.MTRNSUM = val;
    }

    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    public void setITRNTYPE(Long val) {
        this.ITRNTYPE = val;
    }

    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() {
        return ITRNDOCNUM;
    }

    public void setITRNDOCNUM(Long val) {
        this.ITRNDOCNUM = val;
    }

    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM() {
        return ITRNBATNUM;
    }

    public void setITRNBATNUM(Long val) {
        this.ITRNBATNUM = val;
    }

    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP() {
        return CTRNPURP;
    }

    public void setCTRNPURP(String val) {
        this.CTRNPURP = val;
    }

    @Column(name = "CTRNIDOPEN", length = 30)
    public String getCTRNIDOPEN() {
        return CTRNIDOPEN;
    }

    public void setCTRNIDOPEN(String val) {
        this.CTRNIDOPEN = val;
    }

    @Column(name = "MTRNRSUM", nullable = false, length = 16) //сумма в рублях
    public BigDecimal getMTRNRSUM() {
        return MTRNRSUM;
    }

    public void setMTRNRSUM(BigDecimal val) {
        this.MTRNRSUM = val;
    }

    @Column(name = "ITRNPRIORITY", length = 1)
    public Long getITRNPRIORITY() {
        return ITRNPRIORITY;
    }

    public void setITRNPRIORITY(Long val) {
        this.ITRNPRIORITY = val;
    }

    @Column(name = "CTRNDWAY", length = 1)
    public String getCTRNDWAY() {
        return CTRNDWAY;
    }

    public void setCTRNDWAY(String val) {
        this.CTRNDWAY = val;
    }

    @Column(name = "MTRNSUMC", nullable = false, length = 16)
    public BigDecimal getMTRNSUMC() {
        return MTRNSUMC;
    }

    public void setMTRNSUMC(BigDecimal val) {
        this.MTRNSUMC = val;
    }

    @Column(name = "ITRNSOP", length = 3)
    public Long getITRNSOP() {
        return ITRNSOP;
    }

    public void setITRNSOP(Long val) {
        this.ITRNSOP = val;
    }

    @Column(name = "CTRNACCA", length = 35)
    public String getCTRNACCA() {
        return CTRNACCA;
    }

    public void setCTRNACCA(String val) {
        this.CTRNACCA = val;
    }

    @Column(name = "ITRNSBCODEA", length = 10)
    public Long getITRNSBCODEA() {
        return ITRNSBCODEA;
    }

    public void setITRNSBCODEA(Long val) {
        this.ITRNSBCODEA = val;
    }

    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO() {
        return CTRNVO;
    }

    public void setCTRNVO(String val) {
        this.CTRNVO = val;
    }

    // Read by getDTRNCREATE_TIME as a second count, so a value stored here must lie in 0 to 86399
    // for that getter to succeed.
    @Column(name = "ITRNBNKID", length = 12) //доп. хранение времени
    public Long getITRNBNKID() {
        return ITRNBNKID;
    }

    public void setITRNBNKID(Long val) {
        this.ITRNBNKID = val;
    }

    @Column(name = "CTRNTEXT1", length = 512)
    public String getCTRNTEXT1() {
        return CTRNTEXT1;
    }

    public void setCTRNTEXT1(String val) {
        this.CTRNTEXT1 = val;
    }

    @Column(name = "CTRNTEXT4", length = 64)
    public String getCTRNTEXT4() {
        return CTRNTEXT4;
    }

    public void setCTRNTEXT4(String val) {
        this.CTRNTEXT4 = val;
    }

    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String val) {
        this.IDSMR = val;
    }

    /**
     * Время создания, хранящееся в ITRNBNKID как число секунд от начала суток
     *
     * @return время или null, если ITRNBNKID не задан
     */
    @Transient
    public LocalTime getDTRNCREATE_TIME() {
        // ofSecondOfDay splits the count into hours, minutes and seconds, e.g. 45296 becomes
        // 12:34:56; a value below 0 or above 86399 throws DateTimeException, and only a null
        // ITRNBNKID yields null.
        return this.getITRNBNKID() != null ? LocalTime.ofSecondOfDay(this.getITRNBNKID().longValue()) : null;
    }

    // First mark key for ID2Markable: ITRNNUM unchanged, so it stays null until setITRNNUM is
    // called.
    @Transient // Аннотация объясняет что не надо засовывать эту колонку в БД
    @Override
    public Long getMarkLongID1() {
        return this.getITRNNUM();
    }

    // Second mark key, mirroring getMarkLongID1 with ITRNANUM.
    @Transient
    @Override
    public Long getMarkLongID2() {
        return this.getITRNANUM();
    }

    //расширения
    private final HashMap<String, Object> map = new HashMap<>();

    // An unknown name returns null, and the unchecked cast means a wrong expected type surfaces as
    // ClassCastException at the caller's assignment, not here. The map has no getter, so JPA does
    // not persist it, but it is serialized with the object, so stored values must themselves be
    // Serializable.
    @Override
    public <T> T getDeptInfoColumn(String name) {
        return (T) map.get(name);
    }

    // A later call with the same name overwrites the earlier value; HashMap accepts null names and
    // values.
    @Override
    public void setDeptInfoColumn(String name, Object value) {
        map.put(name, value);
    }

    // Builds the summary from document number, document date and currency amount; no argument is
    // checked for null before the call.
    @Transient
    @Override
    public String getSimpleDocInfo() {
        return PDocUtl.getSimpleDocInfo(getITRNDOCNUM(), getDTRNDOC(), getMTRNSUM());
    }

    private BigDecimal HoldSum;

    // Under property access this @Transient keeps the provider from mapping a column for HoldSum;
    // the value starts as null and exists only in memory.
    @javax.persistence.Transient
    public BigDecimal getHoldSum() {
        return HoldSum;
    }

    public void setHoldSum(BigDecimal HoldSum) {
        this.HoldSum = HoldSum;
    }

    private String ColorPayAcc;

    // Same as HoldSum: in-memory only, null until setColorPayAcc is called.
    @javax.persistence.Transient
    public String getColorPayAcc() {
        return ColorPayAcc;
    }

    public void setColorPayAcc(String ColorPayAcc) {
        this.ColorPayAcc = ColorPayAcc;
    }

}
