/*
 * Holds one row of the DRR table as a JPA entity whose mapping annotations sit on the getters, so
 * the provider reads and writes its state through the accessor pairs. The ITRNNUM and ITRNANUM
 * values serve as the entity identity, and getMarkLongID1 and getMarkLongID2 also hand them out as
 * the pair that the routing form stores in a marker. Besides the mapped columns, each instance
 * carries an unmapped name-to-value map that is filled and read through the IDeptInfoTable
 * methods, plus a boolean mark flag. getSimpleDocInfo builds a summary through PDocUtl from the
 * document number, date and sum.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.IID2Markable;
import ru.dorrara.dataset.mark.MarkColumns;
import ru.dorrara.fxpdoc.control.IDeptInfoTable;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Бизнес-объект документа для формы маршрутизации {@link ViewDrrController}.<br>
 * Каждая запись уникально идентифицируется двумя числовыми полями {@code ITRNNUM} и {@code ITRNANUM}.<br>
 * Реализует интерфейс {@link IID2Markable}, поэтому значения {@code ITRNNUM} и {@code ITRNANUM} используются
 * для установки маркера на {@link ViewDrrController форме маршрутизации}; колонки маркера заданы
 * аннотацией {@link MarkColumns}.<br>
 * Реализует интерфейс {@link IDeptInfoTable}, для получения/установки значений дополнительных
 * колонок для функции определения подразделений.
 */
@Entity(name = "ru.dorrara.fxpdoc.man_rout.PDrr")
@Table(name = "DRR")
@MarkColumns(columns = {"ITRNNUM","ITRNANUM" })
public class PDrr implements Serializable, IID2Markable, IDeptInfoTable, IPojoSimpleDocInfo {

    // A fixed version id keeps serialized instances readable after recompiling, as long as the
    // field set stays compatible.
    private static final long serialVersionUID = 1L;

    // This is the first half of the key. As a wrapper type it stays null until the provider or
    // calling code sets it.
    private Long ITRNNUM;
    // Both getters carry @Id, so a row is identified only by the ITRNNUM and ITRNANUM values taken
    // together, never by either one alone.
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() { return this.ITRNNUM; }
    public void setITRNNUM(Long val) {
        this.ITRNNUM = val;
    }

    // This is the second half of the key. getMarkLongID2 returns it unchanged, so a marker and
    // this entity refer to a row by the same pair.
    private Long ITRNANUM;
    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() { return this.ITRNANUM; }
    public void setITRNANUM(Long val) {
        this.ITRNANUM = val;
    }

    private Long ITRNTYPE;
    // nullable = false only describes the column to the provider and to schema generation. Nothing
    // in this class checks it, so the setter accepts null.
    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() { return this.ITRNTYPE; }
    public void setITRNTYPE(Long val) {
        this.ITRNTYPE = val;
    }


    private Long ITRNSOP;
    // JPA applies the length attribute only to string columns, so on Long columns such as this one
    // it has no effect. The value range comes from the database column.
    @Column(name = "ITRNSOP", length = 3)
    public Long getITRNSOP() { return this.ITRNSOP; }
    public void setITRNSOP(Long val) {
        this.ITRNSOP = val;
    }


    private Long ITRNBATNUM;
    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM() { return this.ITRNBATNUM; }
    public void setITRNBATNUM(Long val) {
        this.ITRNBATNUM = val;
    }

    private Long ITRNDOCNUM;
    // This is one of the three values that getSimpleDocInfo passes to PDocUtl. The column allows
    // null, so a null can reach that call.
    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() { return this.ITRNDOCNUM; }
    public void setITRNDOCNUM(Long val) {
        this.ITRNDOCNUM = val;
    }

    private String CTRNCLIENT_ACC;
    // On String columns the length is the declared width, 35 characters here. The setter does not
    // trim or check longer values.
    @Column(name = "CTRNCLIENT_ACC", length = 35)
    public String getCTRNCLIENT_ACC() { return this.CTRNCLIENT_ACC; }
    public void setCTRNCLIENT_ACC(String val) {
        this.CTRNCLIENT_ACC = val;
    }

    private String CACCCUSBAN;
    @Column(name = "CACCCUSBAN", length = 1)
    public String getCACCCUSBAN() { return this.CACCCUSBAN; }
    public void setCACCCUSBAN(String val) {
        this.CACCCUSBAN = val;
    }

    private String CTRNMFOA;
    @Column(name = "CTRNMFOA", length = 11)
    public String getCTRNMFOA() { return this.CTRNMFOA; }
    public void setCTRNMFOA(String val) {
        this.CTRNMFOA = val;
    }

    private String CTRNACCA;
    @Column(name = "CTRNACCA", length = 35)
    public String getCTRNACCA() { return this.CTRNACCA; }
    public void setCTRNACCA(String val) {
        this.CTRNACCA = val;
    }

    // BigDecimal keeps the amount exact. Because the type is not a string, length is ignored here
    // too, and scale and precision come from the database column. This is the third value passed
    // to PDocUtl.
    private BigDecimal MTRNSUM;
    @Column(name = "MTRNSUM", nullable = false, length = 16)
    public BigDecimal getMTRNSUM() { return this.MTRNSUM; }
    public void setMTRNSUM(BigDecimal val) {
        this.MTRNSUM = val;
    }

    private String CTRNCORACCA;
    @Column(name = "CTRNCORACCA", length = 25)
    public String getCTRNCORACCA() { return this.CTRNCORACCA; }
    public void setCTRNCORACCA(String val) {
        this.CTRNCORACCA = val;
    }

    private LocalDate DTRNDOC;
    // LocalDate maps a date without a time part. This nullable date is the second value passed to
    // PDocUtl by getSimpleDocInfo.
    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC() { return this.DTRNDOC; }
    public void setDTRNDOC(LocalDate val) {
        this.DTRNDOC = val;
    }

    private String CTRNVO;
    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO() { return this.CTRNVO; }
    public void setCTRNVO(String val) {
        this.CTRNVO = val;
    }

    private Long ITRNPRIORITY;
    @Column(name = "ITRNPRIORITY", length = 1)
    public Long getITRNPRIORITY() { return this.ITRNPRIORITY; }
    public void setITRNPRIORITY(Long val) {
        this.ITRNPRIORITY = val;
    }

    private String CTRNIDOPEN;
    @Column(name = "CTRNIDOPEN", length = 30)
    public String getCTRNIDOPEN() { return this.CTRNIDOPEN; }
    public void setCTRNIDOPEN(String val) {
        this.CTRNIDOPEN = val;
    }

    private String CTRNIDAFFIRM;
    @Column(name = "CTRNIDAFFIRM", length = 30)
    public String getCTRNIDAFFIRM() { return this.CTRNIDAFFIRM; }
    public void setCTRNIDAFFIRM(String val) {
        this.CTRNIDAFFIRM = val;
    }

    private String CTRNCUR;
    // This column is required and three characters wide, the same width as CTRNCURC below.
    @Column(name = "CTRNCUR", nullable = false, length = 3)
    public String getCTRNCUR() { return this.CTRNCUR; }
    public void setCTRNCUR(String val) {
        this.CTRNCUR = val;
    }

    private String CTRNACCD;
    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD() { return this.CTRNACCD; }
    public void setCTRNACCD(String val) {
        this.CTRNACCD = val;
    }

    private String CTRNACCC;
    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC() { return this.CTRNACCC; }
    public void setCTRNACCC(String val) {
        this.CTRNACCC = val;
    }

    private String CTRNCURC;
    @Column(name = "CTRNCURC", nullable = false, length = 3)
    public String getCTRNCURC() { return this.CTRNCURC; }
    public void setCTRNCURC(String val) {
        this.CTRNCURC = val;
    }

    private String CTRNMFOO;
    @Column(name = "CTRNMFOO", length = 11)
    public String getCTRNMFOO() { return this.CTRNMFOO; }
    public void setCTRNMFOO(String val) {
        this.CTRNMFOO = val;
    }

    private String CTRNCORACCO;
    @Column(name = "CTRNCORACCO", length = 25)
    public String getCTRNCORACCO() { return this.CTRNCORACCO; }
    public void setCTRNCORACCO(String val) {
        this.CTRNCORACCO = val;
    }

    private String CTRNBNAMEA;
    @Column(name = "CTRNBNAMEA", length = 160)
    public String getCTRNBNAMEA() { return this.CTRNBNAMEA; }
    public void setCTRNBNAMEA(String val) {
        this.CTRNBNAMEA = val;
    }

    private String CTRNTEXT4;
    @Column(name = "CTRNTEXT4", length = 64)
    public String getCTRNTEXT4() { return this.CTRNTEXT4; }
    public void setCTRNTEXT4(String val) {
        this.CTRNTEXT4 = val;
    }

    private String CTRNDWAY;
    @Column(name = "CTRNDWAY", length = 1)
    public String getCTRNDWAY() { return this.CTRNDWAY; }
    public void setCTRNDWAY(String val) {
        this.CTRNDWAY = val;
    }

    private String CTRNCLIENT_INN;
    @Column(name = "CTRNCLIENT_INN", length = 13)
    public String getCTRNCLIENT_INN() { return this.CTRNCLIENT_INN; }
    public void setCTRNCLIENT_INN(String val) {
        this.CTRNCLIENT_INN = val;
    }

    private String CTRNCLIENT_KPP;
    @Column(name = "CTRNCLIENT_KPP", length = 9)
    public String getCTRNCLIENT_KPP() { return this.CTRNCLIENT_KPP; }
    public void setCTRNCLIENT_KPP(String val) {
        this.CTRNCLIENT_KPP = val;
    }

    private String CTRNCLIENT_NAME;
    @Column(name = "CTRNCLIENT_NAME", length = 300)
    public String getCTRNCLIENT_NAME() { return this.CTRNCLIENT_NAME; }
    public void setCTRNCLIENT_NAME(String val) {
        this.CTRNCLIENT_NAME = val;
    }

    private String CTRNINNA;
    @Column(name = "CTRNINNA", length = 13)
    public String getCTRNINNA() { return this.CTRNINNA; }
    public void setCTRNINNA(String val) {
        this.CTRNINNA = val;
    }

    private String CTRNKPPA;
    @Column(name = "CTRNKPPA", length = 9)
    public String getCTRNKPPA() { return this.CTRNKPPA; }
    public void setCTRNKPPA(String val) {
        this.CTRNKPPA = val;
    }

    private String CTRNOWNA;
    @Column(name = "CTRNOWNA", length = 300)
    public String getCTRNOWNA() { return this.CTRNOWNA; }
    public void setCTRNOWNA(String val) {
        this.CTRNOWNA = val;
    }

    private String CTRNPURP;
    // At 1024 characters this is the widest text column in the entity.
    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP() { return this.CTRNPURP; }
    public void setCTRNPURP(String val) {
        this.CTRNPURP = val;
    }

    private LocalDate DTRNCREATE;
    // Unlike DTRNDOC, DTRNVAL and DTRNTRAN, this date is declared non-null.
    @Column(name = "DTRNCREATE", nullable = false)
    public LocalDate getDTRNCREATE() { return this.DTRNCREATE; }
    public void setDTRNCREATE(LocalDate val) {
        this.DTRNCREATE = val;
    }

    private LocalDate DTRNVAL;
    @Column(name = "DTRNVAL")
    public LocalDate getDTRNVAL() { return this.DTRNVAL; }
    public void setDTRNVAL(LocalDate val) {
        this.DTRNVAL = val;
    }

    private LocalDate DTRNTRAN;
    @Column(name = "DTRNTRAN")
    public LocalDate getDTRNTRAN() { return this.DTRNTRAN; }
    public void setDTRNTRAN(LocalDate val) {
        this.DTRNTRAN = val;
    }

    private String CTRNSTATE1;
    // This column is required and one character wide.
    @Column(name = "CTRNSTATE1", nullable = false, length = 1)
    public String getCTRNSTATE1() { return this.CTRNSTATE1; }
    public void setCTRNSTATE1(String val) {
        this.CTRNSTATE1 = val;
    }


    private String CBNK_KOR;
    @Column(name = "CBNK_KOR", length = 1)
    public String getCBNK_KOR() { return this.CBNK_KOR; }
    public void setCBNK_KOR(String val) {
        this.CBNK_KOR = val;
    }

    private String IDSMR;
    @Column(name = "IDSMR", length = 3)
    public String getIDSMR() { return this.IDSMR; }
    public void setIDSMR(String val) {
        this.IDSMR = val;
    }


    // This map holds extra values for the department lookup, keyed by column name. It has no
    // getter, so with property access it is not mapped to any column. Each instance owns its own
    // map, and entries live only in memory.
    private final HashMap<String, Object> map = new HashMap<>();

    // The cast is unchecked, so the caller's target type decides T. A stored Long read into a
    // String variable fails with ClassCastException at the caller, not here. An absent name yields
    // null.
    @Override
    public <T> T getDeptInfoColumn (String columnName) {
        return (T) map.get (columnName);
    }

    // put replaces any earlier value under the same name. A stored null reads back exactly like an
    // absent name.
    @Override
    public void setDeptInfoColumn (String columnName, Object columnValue) {
        map.put (columnName, columnValue);
    }

    /**
     * Возвращает дополнительный идентификатор строки #1, используемый для установки маркера на форме {@link ViewDrrController}
     */
    @Override
    @Transient
    public Long getMarkLongID1 () {
        // The first key column is returned unchanged, so marker ids and entity keys match one to
        // one.
        return getITRNNUM ();
    }

    /**
     * Возвращает дополнительный идентификатор строки #2, используемый для установки маркера на форме {@link ViewDrrController}
     */
    @Override
    @Transient
    public Long getMarkLongID2 () {
        return getITRNANUM ();
    }

    /**
     * Признак установленного маркера на строке формы {@link ViewDrrController}
     */
    private boolean mark;
    // The flag is a plain boolean that defaults to false, so every new instance starts unmarked
    // until setMark is called.
    public boolean isMark () { return mark; }
    public void setMark (boolean mark) { this.mark = mark; }

    @Override
    @Transient
    public String getSimpleDocInfo () {
        // @Transient keeps this derived getter out of the column mapping. The text is rebuilt from
        // the current number, date and sum on each call, so it reflects any later setter calls.
        return PDocUtl.getSimpleDocInfo (getITRNDOCNUM (),getDTRNDOC (),getMTRNSUM ());
    }
}
