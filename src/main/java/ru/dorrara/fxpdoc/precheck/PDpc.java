/*
 * Maps one row of the V_DPC view, a payment document under pre-check, to a JPA entity keyed by the
 * pair ITRNNUM/ITRNANUM. The same pair serves as the two mark ids through @MarkColumns and
 * getMarkLongID1/getMarkLongID2, so marking and persistence identify a row the same way. Column
 * mappings sit on the getters, so the provider reads and writes values through each getter/setter
 * pair. Besides mapped columns, each instance carries a name-keyed map of extra department-info
 * values and derives two unmapped values: a time of day from ITRNBNKID and a short document
 * summary built by PDocUtl.
 */
package ru.dorrara.fxpdoc.precheck;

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

/**
 * The explicit entity name is the full class name, so JPQL queries must refer to that name rather
 * than to the simple name PDpc.
 */
@Entity(name = "ru.dorrara.fxpdoc.precheck.PDpc")
@Table(name = "V_DPC")
@MarkColumns(columns = {"ITRNNUM", "ITRNANUM"})
public class PDpc extends ID2Markable implements IPojoSimpleDocInfo, IDeptInfoTable, Serializable
{
    // Fixed serial id; changing it makes previously serialized instances unreadable.
    private static final long serialVersionUID = 22102021L;
    // ITRNNUM and ITRNANUM are only unique together; neither alone identifies a row.
    private Long ITRNNUM;
    private Long ITRNANUM;

    private String CTRNCUR;     //ВД Счет Валюта
    private String CTRNACCD;    //ВД Счет Дебет
    private String CTRNCURC;    //ВД Счет Валюта
    private String CTRNACCC;    //ВД Счет Кредит
    private String CPAY_ACC;    //Информация о плательщике Счет
    private String CPAY_NAME;   //Информация о плательщике Наименование
    private String CPAY_INN;    //Информация о плательщике ИНН
    private String CPAY_KPP;    //Информация о плательщике КПП
    private String CREC_BIC;    //Информация о получателе БИК
    private String CREC_CORACC; //Информация о получателе Корсчет
    private String CTRNBNAMEA;  //Банк
    private String CREC_ACC;    //Информация о получателе Счет
    private String CREC_NAME;   //Информация о получателе Наименование
    private String CREC_INN;    //Информация о получателе ИНН
    private String CREC_KPP;    //Информация о получателе КПП
    private LocalDate DTRNSHADOW; //Банковский день
    private LocalDate DTRNVAL;  //Дата валютирования
    private LocalDate DTRNCREATE; //Дата создания ОРД
    private LocalDate DTRNDOC;  //Дата ОРД
    private BigDecimal MTRNSUM; //Сумма по дебету
    private Long ITRNTYPE;      //Код ВО
    private Long ITRNDOCNUM;    //№ ОРД
    private Long ITRNBATNUM;    //№ пачки
    private String CTRNPURP;    //Назначение платежа
    private String CTRNIDOPEN;  //Номер счета-поручения
    private BigDecimal MTRNRSUM;   //Сумма по кредиту
    private Long ITRNPRIORITY;  //Приоритет
    private String CTRNDWAY;    //Вид платежа
    private BigDecimal MTRNSUMC;   //Сумма учета Дебет
    private Long ITRNSOP;       //Номер категории плательщика
    private String CTRNVO;      //Очередность платежа
    private Long ITRNBNKID;
    private String CTRNTEXT1;   //Транзит Текст клиринга
    private String CTRNTEXT4;   //Тип инструкции
    private String IDSMR;
    private String CTRNCTRL_TYPE; //Статус договора

    // Placing @Id on the getter selects property access for the whole entity, so only annotated
    // getters are mapped and the plain fields, including the department-info map, are not columns.
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM()
    {
        return ITRNNUM;
    }

    public void setITRNNUM(Long val)
    {
        ITRNNUM = val;
    }

    // Second half of the key. Its getter is also the source of the second mark id, in the same
    // order as the columns in @MarkColumns.
    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM()
    {
        return ITRNANUM;
    }

    public void setITRNANUM(Long val)
    {
        ITRNANUM = val;
    }

    // The setters accept any value; the nullable and length attributes are mapping metadata only
    // and are not checked anywhere in this class.
    @Column(name = "CTRNCUR", nullable = false, length = 3)
    public String getCTRNCUR()
    {
        return CTRNCUR;
    }

    public void setCTRNCUR(String val)
    {
        CTRNCUR = val;
    }

    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD()
    {
        return CTRNACCD;
    }

    public void setCTRNACCD(String val)
    {
        CTRNACCD = val;
    }

    @Column(name = "CTRNCURC", nullable = false, length = 3)
    public String getCTRNCURC()
    {
        return CTRNCURC;
    }

    public void setCTRNCURC(String val)
    {
        CTRNCURC = val;
    }

    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC()
    {
        return CTRNACCC;
    }

    public void setCTRNACCC(String val)
    {
        CTRNACCC = val;
    }

    // Payer and recipient accounts allow 35 characters, wider than the 25 used for the debit and
    // credit accounts above.
    @Column(name = "CPAY_ACC", length = 35)
    public String getCPAY_ACC()
    {
        return CPAY_ACC;
    }

    public void setCPAY_ACC(String val)
    {
        CPAY_ACC = val;
    }

    @Column(name = "CPAY_NAME", length = 300)
    public String getCPAY_NAME()
    {
        return CPAY_NAME;
    }

    public void setCPAY_NAME(String val)
    {
        CPAY_NAME = val;
    }

    @Column(name = "CPAY_INN", length = 13)
    public String getCPAY_INN()
    {
        return CPAY_INN;
    }

    public void setCPAY_INN(String val)
    {
        CPAY_INN = val;
    }

    @Column(name = "CPAY_KPP", length = 9)
    public String getCPAY_KPP()
    {
        return CPAY_KPP;
    }

    public void setCPAY_KPP(String val)
    {
        CPAY_KPP = val;
    }

    @Column(name = "CREC_BIC", length = 11)
    public String getCREC_BIC()
    {
        return CREC_BIC;
    }

    public void setCREC_BIC(String val)
    {
        CREC_BIC = val;
    }

    @Column(name = "CREC_CORACC", length = 25)
    public String getCREC_CORACC()
    {
        return CREC_CORACC;
    }

    public void setCREC_CORACC(String val)
    {
        CREC_CORACC = val;
    }

    @Column(name = "CTRNBNAMEA", length = 160)
    public String getCTRNBNAMEA()
    {
        return CTRNBNAMEA;
    }

    public void setCTRNBNAMEA(String val)
    {
        CTRNBNAMEA = val;
    }

    @Column(name = "CREC_ACC", length = 35)
    public String getCREC_ACC()
    {
        return CREC_ACC;
    }

    public void setCREC_ACC(String val)
    {
        CREC_ACC = val;
    }

    @Column(name = "CREC_NAME", length = 300)
    public String getCREC_NAME()
    {
        return CREC_NAME;
    }

    public void setCREC_NAME(String val)
    {
        CREC_NAME = val;
    }

    @Column(name = "CREC_INN", length = 13)
    public String getCREC_INN()
    {
        return CREC_INN;
    }

    public void setCREC_INN(String val)
    {
        CREC_INN = val;
    }

    @Column(name = "CREC_KPP", length = 9)
    public String getCREC_KPP()
    {
        return CREC_KPP;
    }

    public void setCREC_KPP(String val)
    {
        CREC_KPP = val;
    }

    @Column(name = "DTRNSHADOW")
    public LocalDate getDTRNSHADOW()
    {
        return DTRNSHADOW;
    }

    public void setDTRNSHADOW(LocalDate val)
    {
        DTRNSHADOW = val;
    }

    @Column(name = "DTRNVAL")
    public LocalDate getDTRNVAL()
    {
        return DTRNVAL;
    }

    public void setDTRNVAL(LocalDate val)
    {
        DTRNVAL = val;
    }

    // Creation date is the only date column declared not null; the bank day, value date and
    // document date may be absent.
    @Column(name = "DTRNCREATE", nullable = false)
    public LocalDate getDTRNCREATE()
    {
        return DTRNCREATE;
    }

    public void setDTRNCREATE(LocalDate val)
    {
        DTRNCREATE = val;
    }

    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC()
    {
        return DTRNDOC;
    }

    public void setDTRNDOC(LocalDate val)
    {
        DTRNDOC = val;
    }

    // Debit sum; it is also the amount that getSimpleDocInfo passes to PDocUtl.
    @Column(name = "MTRNSUM", nullable = false, length = 16)
    public BigDecimal getMTRNSUM()
    {
        return MTRNSUM;
    }

    public void setMTRNSUM(BigDecimal val)
    {
        MTRNSUM = val;
    }

    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE()
    {
        return ITRNTYPE;
    }

    public void setITRNTYPE(Long val)
    {
        ITRNTYPE = val;
    }

    // Document number, combined with the document date and debit sum in getSimpleDocInfo.
    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM()
    {
        return ITRNDOCNUM;
    }

    public void setITRNDOCNUM(Long val)
    {
        ITRNDOCNUM = val;
    }

    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM()
    {
        return ITRNBATNUM;
    }

    public void setITRNBATNUM(Long val)
    {
        ITRNBATNUM = val;
    }

    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP()
    {
        return CTRNPURP;
    }

    public void setCTRNPURP(String val)
    {
        CTRNPURP = val;
    }

    @Column(name = "CTRNIDOPEN", length = 30)
    public String getCTRNIDOPEN()
    {
        return CTRNIDOPEN;
    }

    public void setCTRNIDOPEN(String val)
    {
        CTRNIDOPEN = val;
    }

    @Column(name = "MTRNRSUM", nullable = false, length = 16)
    public BigDecimal getMTRNRSUM()
    {
        return MTRNRSUM;
    }

    public void setMTRNRSUM(BigDecimal val)
    {
        MTRNRSUM = val;
    }

    @Column(name = "ITRNPRIORITY", length = 1)
    public Long getITRNPRIORITY()
    {
        return ITRNPRIORITY;
    }

    public void setITRNPRIORITY(Long val)
    {
        ITRNPRIORITY = val;
    }

    @Column(name = "CTRNDWAY", length = 1)
    public String getCTRNDWAY()
    {
        return CTRNDWAY;
    }

    public void setCTRNDWAY(String val)
    {
        CTRNDWAY = val;
    }

    @Column(name = "MTRNSUMC", nullable = false, length = 16)
    public BigDecimal getMTRNSUMC()
    {
        return MTRNSUMC;
    }

    public void setMTRNSUMC(BigDecimal val)
    {
        MTRNSUMC = val;
    }

    @Column(name = "ITRNSOP", length = 3)
    public Long getITRNSOP()
    {
        return ITRNSOP;
    }

    public void setITRNSOP(Long val)
    {
        ITRNSOP = val;
    }

    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO()
    {
        return CTRNVO;
    }

    public void setCTRNVO(String val)
    {
        CTRNVO = val;
    }

    // Besides being stored as a number, this value is reinterpreted by getDTRNCREATE_TIME as
    // seconds since midnight.
    @Column(name = "ITRNBNKID", length = 12)
    public Long getITRNBNKID()
    {
        return ITRNBNKID;
    }

    public void setITRNBNKID(Long val)
    {
        ITRNBNKID = val;
    }

    @Column(name = "CTRNTEXT1", length = 512)
    public String getCTRNTEXT1()
    {
        return CTRNTEXT1;
    }

    public void setCTRNTEXT1(String val)
    {
        CTRNTEXT1 = val;
    }

    @Column(name = "CTRNTEXT4", length = 64)
    public String getCTRNTEXT4()
    {
        return CTRNTEXT4;
    }

    public void setCTRNTEXT4(String val)
    {
        CTRNTEXT4 = val;
    }

    // One of the few text columns declared not null, with at most 3 characters.
    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR()
    {
        return IDSMR;
    }

    public void setIDSMR(String val)
    {
        IDSMR = val;
    }

    @Column(name = "CTRNCTRL_TYPE", length = 1)
    public String getCTRNCTRL_TYPE()
    {
        return CTRNCTRL_TYPE;
    }

    public void setCTRNCTRL_TYPE(String val)
    {
        CTRNCTRL_TYPE = val;
    }

    // ITRNBNKID is read as the creation time in seconds of the day
    @Transient
    public LocalTime getDTRNCREATE_TIME()
    {
        // The Long is unboxed and converted with LocalTime.ofSecondOfDay, so 3661 gives 01:01:01
        // and null gives null. A value outside 0..86399 makes the getter throw DateTimeException.
        // @Transient keeps this getter from being treated as a column under property access.
        return getITRNBNKID() != null ? LocalTime.ofSecondOfDay(getITRNBNKID()) : null;
    }

    @Transient
    @Override
    public Long getMarkLongID1()
    {
        // The marking base class reads the first mark id from here, taken from ITRNNUM to match
        // the first column listed in @MarkColumns; swapping this with getMarkLongID2 would break
        // the pairing.
        return getITRNNUM();
    }

    @Transient
    @Override
    public Long getMarkLongID2()
    {
        // Second mark id, taken from ITRNANUM, the second column in @MarkColumns.
        return getITRNANUM();
    }

    // Per-instance store for department-info columns that are not part of V_DPC. Because the
    // entity is Serializable, every value placed here must also be serializable, or serializing a
    // PDpc fails with NotSerializableException.
    private final HashMap<String, Object> map = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getDeptInfoColumn(String name)
    {
        // The cast is unchecked, so the caller's chosen T is not verified here; a mismatch
        // surfaces as ClassCastException where the result is assigned. An unknown name returns
        // null.
        return (T) map.get(name);
    }

    @Override
    public void setDeptInfoColumn(String name, Object value)
    {
        // A repeated name overwrites the earlier value; HashMap also accepts a null name and null
        // values.
        map.put(name, value);
    }

    @Transient
    @Override
    public String getSimpleDocInfo()
    {
        // Builds the summary from three mapped fields: document number, document date and debit
        // sum. @Transient keeps it out of the column mapping.
        return PDocUtl.getSimpleDocInfo(getITRNDOCNUM(), getDTRNDOC(), getMTRNSUM());
    }

}
