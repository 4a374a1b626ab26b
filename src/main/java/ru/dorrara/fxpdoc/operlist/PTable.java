package ru.dorrara.fxpdoc.operlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Класс DTO для данных представления V_XPDOC
 *
 */
public abstract class PTable extends ID2Markable implements Serializable, ITrnIdSupplier, IPojoSimpleDocInfo {

    /**
     * Версия для сериализации
     */
    private static final long serialVersionUID = 1L;

    /**
     * Алиас представления в запросе УИП.
     */
    public static final String OPERLIST_QUERY_ALIAS = "V_XPDOC";

    /**
     * Код транзакции
     */
    private Long ITRNNUM;

    /**
     * Код аналитической ветки
     */
    private Long ITRNANUM;

    /**
     * Код подразделения
     */
    private String IDSMR;

    /**
     * Дата завершения транзакции
     */
    private LocalDate DTRNTRAN_T;

    /**
     * Тип документа
     */
    private Long ITRNTYPE;

    /**
     * Код вида операции
     */
    private Long ITRNSOP;

    /**
     * Код пакета
     */
    private Long ITRNBATNUM;

    /**
     * Номер документа
     */
    private Long ITRNDOCNUM;

    /**
     * Счет дебета
     */
    private String CTRNACCD;

    /**
     * Валюта дебета
     */
    private String CTRNCUR;

    /**
     * Счет кредита
     */
    private String CTRNACCC;

    /**
     * Валюта кредита
     */
    private String CTRNCURC;

    /**
     * Сумма дебета
     */
    private BigDecimal MTRNSUM;

    /**
     * Сумма кредита
     */
    private BigDecimal MTRNSUMC;

    /**
     * Сумма в учетной валюте
     */
    private BigDecimal MTRNRSUM;

    /**
     * Дата документа
     */
    private LocalDate DTRNDOC;

    /**
     * Дата создания документа
     */
    private LocalDate DTRNCREATE;

    /**
     * Дата валютирования
     */
    private LocalDate DTRNVAL;

    /**
     * Дата экономического содержания
     */
    private LocalDate DTRNSHADOW;

    /**
     * Идентификатор открытия документа
     */
    private String CTRNIDOPEN;

    /**
     * Идентификатор подтверждения документа
     */
    private String CTRNIDAFFIRM;

    /**
     * Номер ссылки документа
     */
    private String CTRNREF;

    /**
     * Состояние проведения документа
     */
    private String CTRNSTATE1;

    /**
     * Состояние квитовки
     */
    private String CTRNSTATE2;

    /**
     * Состояние отбраковки
     */
    private String CTRNSTATE3;

    /**
     * Состояние выгрузки
     */
    private String CTRNSTATE4;

    /**
     * Статус статистика
     */
    private String CTRNSTATE5;

    /**
     * Назначение платежа
     */
    private String CTRNPURP;

    /**
     * Вид операции
     */
    private String CTRNVO;

    /**
     * Признак направления(исходящий/входящий)
     */
    private String CTRNDWAY;

    /**
     * Код операционной зоны
     */
    private Long ITRNCOCODE;

    /**
     * Приоритет
     */
    private Long ITRNPRIORITY;

    /**
     * Id документа в аннексе
     */
    private Long ITRNANNEXDOC;

    /**
     * Id строки в аннексе
     */
    private Long ITRNANNEXLEAF;

    /**
     * БИК плательщика
     */
    private String CPAY_BIC;

    /**
     * Корсчет плательщика
     */
    private String CPAY_CORACC;

    /**
     * Счет плательщика
     */
    private String CPAY_ACC;

    /**
     * Плательщик
     */
    private String CPAY_NAME;

    /**
     * ИНН плательщика
     */
    private String CPAY_INN;

    /**
     * КПП плательщика
     */
    private String CPAY_KPP;

    /**
     * БИК получателя
     */
    private String CREC_BIC;

    /**
     * Корсчет получателя
     */
    private String CREC_CORACC;

    /**
     * Счет получателя
     */
    private String CREC_ACC;

    /**
     * Получатель
     */
    private String CREC_NAME;

    /**
     * ИНН получателя
     */
    private String CREC_INN;

    /**
     * КПП получателя
     */
    private String CREC_KPP;

    /**
     * Исходный номер документа для оперкассы - курс или операция ККО.
     */
    private Long IDOCNUM_CRED;

    /**
     * Исходный код залога вида ОПОК для оперкассы - только курс
     */
    private Long ICODE_CRED;

    /**
     * Кассир - автор документа
     */
    private String CTRNCASHIER;

    /**
     * Автор документа для контрата из документа ККОЭТ - данные символьные, т.к. если код кассира,
     * то числовой код надо найти в базе по табельному номеру. Но это зависит от системы.
     * <p>
     * Если это CoreBank - то в поле те же данные, что в поле CTRNCASHIER, - табельный номер сотрудника.
     * А если ФА2, то номер телефона сессии. Или в поле просто ноль, код автора именно ноль.
     * Или код чужого филиала.
     */
    private String CCASHIER_CRED;

    /**
     * Идентификатор TrrId
     */
    private BigDecimal TrrId;

    /**
     * TrmId УИП
     */
    private BigDecimal TrmId;

    /**
     * Код транзакции
     *
     * @return
     */
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        // Part of a two-column key with ITRNANUM; a document row is identified only by both
        // together.
        return ITRNNUM;
    }

    /**
     * Установить код транзакции
     *
     * @param val
     */
    public void setITRNNUM(Long val) {
        this.ITRNNUM = val;
    }

    /**
     * Код аналитической ветки
     *
     * @return
     */
    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        // Second key part; the value 0 marks the top-level row of a transaction, which getPARENT
        // relies on.
        return ITRNANUM;
    }

    /**
     * Установить код аналитической ветки
     *
     * @param val
     */
    public void setITRNANUM(Long val) {
        this.ITRNANUM = val;
    }

    /**
     * Код подразделения
     *
     * @return
     */
    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    /**
     * Установить код подразделения
     *
     * @param val
     */
    public void setIDSMR(String val) {
        this.IDSMR = val;
    }

    /**
     * Дата завершения транзакции
     *
     * @return
     */
    @Column(name = "DTRNTRAN_T")
    public LocalDate getDTRNTRAN_T() {
        return DTRNTRAN_T;
    }

    /**
     * Установить дату завершения транзакции
     *
     * @param val
     */
    public void setDTRNTRAN_T(LocalDate val) {
        this.DTRNTRAN_T = val;
    }

    /**
     * Тип документа
     *
     * @return
     */
    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    /**
     * Установить тип документа
     *
     * @param val
     */
    public void setITRNTYPE(Long val) {
        this.ITRNTYPE = val;
    }

    /**
     * Код вида операции
     *
     * @return
     */
    @Column(name = "ITRNSOP", length = 3)
    public Long getITRNSOP() {
        return ITRNSOP;
    }

    /**
     * Установить код вида операции
     *
     * @param val
     */
    public void setITRNSOP(Long val) {
        this.ITRNSOP = val;
    }

    /**
     * Код пакета
     *
     * @return
     */
    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM() {
        return ITRNBATNUM;
    }

    /**
     * Установить код пакета
     *
     * @param val
     */
    public void setITRNBATNUM(Long val) {
        this.ITRNBATNUM = val;
    }

    /**
     * Номер документа
     *
     * @return
     */
    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() {
        return ITRNDOCNUM;
    }

    /**
     * Установить номер документа
     *
     * @param val
     */
    public void setITRNDOCNUM(Long val) {
        this.ITRNDOCNUM = val;
    }

    /**
     * Счет дебета
     *
     * @return
     */
    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD() {
        return CTRNACCD;
    }

    /**
     * Установить счет дебета
     *
     * @param val
     */
    public void setCTRNACCD(String val) {
        this.CTRNACCD = val;
    }

    /**
     * Валюта дебета
     *
     * @return
     */
    @Column(name = "CTRNCUR", nullable = false, length = 3)
    public String getCTRNCUR() {
        return CTRNCUR;
    }

    /**
     * Установить Валюта дебета
     *
     * @param val
     */
    public void setCTRNCUR(String val) {
        this.CTRNCUR = val;
    }

    /**
     * Счет кредита
     *
     * @return
     */
    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC() {
        return CTRNACCC;
    }

    /**
     * Установить счет кредита
     *
     * @param val
     */
    public void setCTRNACCC(String val) {
        this.CTRNACCC = val;
    }

    /**
     * Валюта кредита
     *
     * @return
     */
    @Column(name = "CTRNCURC", nullable = false, length = 3)
    public String getCTRNCURC() {
        return CTRNCURC;
    }

    /**
     * Установить валюту кредита
     *
     * @param val
     */
    public void setCTRNCURC(String val) {
        this.CTRNCURC = val;
    }

    /**
     * Сумма дебета
     *
     * @return
     */
    @Column(name = "MTRNSUM", nullable = false, length = 16)
    public BigDecimal getMTRNSUM() {
        // Amounts are BigDecimal so sums are kept exact; debit and credit sums can differ when the
        // currencies differ.
        return MTRNSUM;
    }

    /**
     * Установить сумму дебета
     *
     * @param val
     */
    public void setMTRNSUM(BigDecimal val) {
        this.MTRNSUM = val;
    }

    /**
     * Сумма кредита
     *
     * @return
     */
    @Column(name = "MTRNSUMC", nullable = false, length = 16)
    public BigDecimal getMTRNSUMC() {
        return MTRNSUMC;
    }

    /**
     * Установить сумму кредита
     *
     * @param val
     */
    public void setMTRNSUMC(BigDecimal val) {
        this.MTRNSUMC = val;
    }

    /**
     * Сумма в учетной валюте
     *
     * @return
     */
    @Column(name = "MTRNRSUM", nullable = false, length = 16)
    public BigDecimal getMTRNRSUM() {
        return MTRNRSUM;
    }

    /**
     * Установить сумму в учетной валюте
     *
     * @param val
     */
    public void setMTRNRSUM(BigDecimal val) {
        this.MTRNRSUM = val;
    }

    /**
     * Дата документа
     *
     * @return
     */
    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC() {
        return DTRNDOC;
    }

    /**
     * Установить дату документа
     *
     * @param val
     */
    public void setDTRNDOC(LocalDate val) {
        this.DTRNDOC = val;
    }

    /**
     * Получить даты создания документа
     *
     * @return
     */
    @Column(name = "DTRNCREATE")
    public LocalDate getDTRNCREATE() {
        return DTRNCREATE;
    }

    /**
     * Установить дату создания документа
     *
     * @param val
     */
    public void setDTRNCREATE(LocalDate val) {
        this.DTRNCREATE = val;
    }

    /**
     * Дату валютирования
     *
     * @return
     */
    @Column(name = "DTRNVAL")
    public LocalDate getDTRNVAL() {
        return DTRNVAL;
    }

    /**
     * Установить дат валютирования
     *
     * @param val
     */
    public void setDTRNVAL(LocalDate val) {
        this.DTRNVAL = val;
    }

    /**
     * Дата экономического содержания
     *
     * @return
     */
    @Column(name = "DTRNSHADOW")
    public LocalDate getDTRNSHADOW() {
        return DTRNSHADOW;
    }

    /**
     * Установить дату экономического содержания
     *
     * @param val
     */
    public void setDTRNSHADOW(LocalDate val) {
        this.DTRNSHADOW = val;
    }

    /**
     * Идентификатор открытия документа
     *
     * @return
     */
    @Column(name = "CTRNIDOPEN")
    public String getCTRNIDOPEN() {
        return CTRNIDOPEN;
    }

    /**
     * Установить идентификатор открытия документа
     *
     * @param val
     */
    public void setCTRNIDOPEN(String val) {
        this.CTRNIDOPEN = val;
    }

    /**
     * Идентификатор подтверждения документа
     *
     * @return
     */
    @Column(name = "CTRNIDAFFIRM")
    public String getCTRNIDAFFIRM() {
        return CTRNIDAFFIRM;
    }

    /**
     * Установить идентификатор подтверждения документ
     *
     * @param val
     */
    public void setCTRNIDAFFIRM(String val) {
        this.CTRNIDAFFIRM = val;
    }

    /**
     * Номер ссылки
     *
     * @return
     */
    @Column(name = "CTRNREF")
    public String getCTRNREF() {
        return CTRNREF;
    }

    /**
     * Установить номер ссылки
     *
     * @param val
     */
    public void setCTRNREF(String val) {
        this.CTRNREF = val;
    }

    /**
     * Состояние проведения документа
     *
     * @return
     */
    @Column(name = "CTRNSTATE1", length = 1)
    public String getCTRNSTATE1() {
        return CTRNSTATE1;
    }

    /**
     * Установить состояние проведения документа
     *
     * @param val
     */
    public void setCTRNSTATE1(String val) {
        this.CTRNSTATE1 = val;
    }

    /**
     * Состояние квитовки
     *
     * @return
     */
    @Column(name = "CTRNSTATE2", length = 1)
    public String getCTRNSTATE2() {
        return CTRNSTATE2;
    }

    /**
     * Установить состояние квитовки
     *
     * @param val
     */
    public void setCTRNSTATE2(String val) {
        this.CTRNSTATE2 = val;
    }

    /**
     * Состояние отбраковки документа
     *
     * @return
     */
    @Column(name = "CTRNSTATE3", length = 1)
    public String getCTRNSTATE3() {
        return CTRNSTATE3;
    }

    /**
     * Установить состояние отбраковки документа
     *
     * @param val
     */
    public void setCTRNSTATE3(String val) {
        this.CTRNSTATE3 = val;
    }

    /**
     * Состояние выгрузки
     *
     * @return
     */
    @Column(name = "CTRNSTATE4", length = 1)
    public String getCTRNSTATE4() {
        return CTRNSTATE4;
    }

    /**
     * Установить состояние выгрузки
     *
     * @param val
     */
    public void setCTRNSTATE4(String val) {
        this.CTRNSTATE4 = val;
    }

    /**
     * Статус статистика
     *
     * @return
     */
    @Column(name = "CTRNSTATE5", length = 1)
    public String getCTRNSTATE5() {
        return CTRNSTATE5;
    }

    /**
     * Установить статус статистика
     *
     * @param val
     */
    public void setCTRNSTATE5(String val) {
        this.CTRNSTATE5 = val;
    }

    /**
     * Назачение платежа
     *
     * @return
     */
    @Column(name = "CTRNPURP")
    public String getCTRNPURP() {
        return CTRNPURP;
    }

    /**
     * Установить назначение платежа
     *
     * @param val
     */
    public void setCTRNPURP(String val) {
        this.CTRNPURP = val;
    }

    /**
     * Вид операции
     *
     * @return
     */
    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO() {
        return CTRNVO;
    }

    /**
     * Установить вид операции
     *
     * @param val
     */
    public void setCTRNVO(String val) {
        this.CTRNVO = val;
    }

    /**
     * Признак направления операции
     *
     * @return
     */
    @Column(name = "CTRNDWAY", length = 1)
    public String getCTRNDWAY() {
        return CTRNDWAY;
    }


    /**
     * Установить признак направления операции (исходящий/входящий)
     *
     * @param val
     */
    public void setCTRNDWAY(String val) {
        this.CTRNDWAY = val;
    }

    /**
     * Код операционной зоны
     *
     * @return
     */
    @Column(name = "ITRNCOCODE", length = 3)
    public Long getITRNCOCODE() {
        return ITRNCOCODE;
    }

    /**
     * Установить код операционной зоны
     *
     * @param val
     */
    public void setITRNCOCODE(Long val) {
        this.ITRNCOCODE = val;
    }

    /**
     * Приоритет платежа
     *
     * @return
     */
    @Column(name = "ITRNPRIORITY", length = 1)
    public Long getITRNPRIORITY() {
        return ITRNPRIORITY;
    }

    /**
     * Установить приоритет
     *
     * @param val
     */
    public void setITRNPRIORITY(Long val) {
        this.ITRNPRIORITY = val;
    }

    /**
     * Id документа в аннексе
     *
     * @return
     */
    @Column(name = "ITRNANNEXDOC")
    public Long getITRNANNEXDOC() {
        return ITRNANNEXDOC;
    }

    /**
     * Установить id документа в аннексе
     *
     * @param val
     */
    public void setITRNANNEXDOC(Long val) {
        this.ITRNANNEXDOC = val;
    }

    /**
     * Id строки в аннексе
     *
     * @return
     */
    @Column(name = "ITRNANNEXLEAF")
    public Long getITRNANNEXLEAF() {
        return ITRNANNEXLEAF;
    }

    /**
     * Установить код строки в аннексе
     *
     * @param val
     */
    public void setITRNANNEXLEAF(Long val) {
        this.ITRNANNEXLEAF = val;
    }

    /**
     * БИК плательщика
     *
     * @return
     */
    @Column(name = "CPAY_BIC", length = 11)
    public String getCPAY_BIC() {
        return CPAY_BIC;
    }

    /**
     * Установить БИК плательщика
     *
     * @param val
     */
    public void setCPAY_BIC(String val) {
        this.CPAY_BIC = val;
    }

    /**
     * Корсчет плательщика
     *
     * @return
     */
    @Column(name = "CPAY_CORACC", length = 25)
    public String getCPAY_CORACC() {
        return CPAY_CORACC;
    }

    /**
     * Установить корсчет плательщика
     *
     * @param val
     */
    public void setCPAY_CORACC(String val) {
        this.CPAY_CORACC = val;
    }

    /**
     * Счет плательщика
     *
     * @return
     */
    @Column(name = "CPAY_ACC", length = 35)
    public String getCPAY_ACC() {
        return CPAY_ACC;
    }

    /**
     * Установить счет плательщика
     *
     * @param val
     */
    public void setCPAY_ACC(String val) {
        this.CPAY_ACC = val;
    }

    /**
     * Плательщик
     *
     * @return
     */
    @Column(name = "CPAY_NAME", length = 300)
    public String getCPAY_NAME() {
        return CPAY_NAME;
    }

    /**
     * Установить название плательщика
     *
     * @param val
     */
    public void setCPAY_NAME(String val) {
        this.CPAY_NAME = val;
    }

    /**
     * ИНН плательщика
     *
     * @return
     */
    @Column(name = "CPAY_INN", length = 13)
    public String getCPAY_INN() {
        return CPAY_INN;
    }

    /**
     * Установить ИНН плательщика
     *
     * @param val
     */
    public void setCPAY_INN(String val) {
        this.CPAY_INN = val;
    }

    /**
     * КПП плательщика
     *
     * @return
     */
    @Column(name = "CPAY_KPP", length = 9)
    public String getCPAY_KPP() {
        return CPAY_KPP;
    }

    /**
     * Установить КПП плательщика
     *
     * @param val
     */
    public void setCPAY_KPP(String val) {
        this.CPAY_KPP = val;
    }

    /**
     * БИК получателя
     *
     * @return
     */
    @Column(name = "CREC_BIC", length = 11)
    public String getCREC_BIC() {
        return CREC_BIC;
    }

    /**
     * Установить БИК получателя
     *
     * @param val
     */
    public void setCREC_BIC(String val) {
        this.CREC_BIC = val;
    }

    /**
     * Корсчет получателя
     *
     * @return
     */
    @Column(name = "CREC_CORACC", length = 25)
    public String getCREC_CORACC() {
        return CREC_CORACC;
    }

    /**
     * Установить корсчет получателя
     *
     * @param val
     */
    public void setCREC_CORACC(String val) {
        this.CREC_CORACC = val;
    }

    /**
     * Счет получателя
     *
     * @return
     */
    @Column(name = "CREC_ACC", length = 35)
    public String getCREC_ACC() {
        return CREC_ACC;
    }

    /**
     * Установить счет получателя
     *
     * @param val
     */
    public void setCREC_ACC(String val) {
        this.CREC_ACC = val;
    }

    /**
     * Получить название получателя
     *
     * @return
     */
    @Column(name = "CREC_NAME", length = 300)
    public String getCREC_NAME() {
        return CREC_NAME;
    }

    /**
     * Установить название получателя
     *
     * @param val
     */
    public void setCREC_NAME(String val) {
        this.CREC_NAME = val;
    }

    /**
     * ИНН получателя
     *
     * @return
     */
    @Column(name = "CREC_INN", length = 13)
    public String getCREC_INN() {
        return CREC_INN;
    }

    /**
     * Установить ИНН получателя
     *
     * @param val
     */
    public void setCREC_INN(String val) {
        this.CREC_INN = val;
    }

    /**
     * Получить КПП получателя
     *
     * @return
     */
    @Column(name = "CREC_KPP", length = 13)
    public String getCREC_KPP() {
        return CREC_KPP;
    }

    /**
     * Установить КПП получателя
     *
     * @param val
     */
    public void setCREC_KPP(String val) {
        this.CREC_KPP = val;
    }

    /**
     * Исходный номер документа для оперкассы - курс или операция ККО.
     *
     * @return
     */
    @Column(name = "OCASH.IDOCNUM_CRED")
    public Long getIDOCNUM_CRED() {
        // The column name carries the OCASH prefix, so the value comes from the joined cash-desk
        // source, not from the view's own columns.
        return IDOCNUM_CRED;
    }

    /**
     * Установить исходный номер документа для оперкассы - курс или операция ККО.
     *
     * @param val
     */
    public void setIDOCNUM_CRED(Long val) {
        IDOCNUM_CRED = val;
    }

    /**
     * Исходный код залога вида ОПОК для оперкассы - только курс
     *
     * @return
     */
    @Column(name = "OCASH.ICODE_CRED")
    public Long getICODE_CRED() {
        return ICODE_CRED;
    }

    /**
     * Установить исходный код залога вида ОПОК для оперкассы
     *
     * @param val
     */
    public void setICODE_CRED(Long val) {
        ICODE_CRED = val;
    }

    /**
     * Получить кассира - автора документа
     *
     * @return
     */
    @Column(name = "OCASH.CCASHIER")
    public String getCTRNCASHIER() {
        // Maps to OCASH.CCASHIER even though the field is named CTRNCASHIER; the getter name and
        // the column name do not match.
        return CTRNCASHIER;
    }

    /**
     * Установить кассира
     *
     * @param val
     */
    public void setCTRNCASHIER(String val) {
        this.CTRNCASHIER = val;
    }

    /**
     * Получить автора документа для контрата из документа ККОЭТ
     *
     * @return
     */
    @Column(name = "OCASH.CCASHIER_CRED")
    public String getCCASHIER_CRED() {
        // Holds text rather than a number because, as the field note says, the content depends on
        // the source system and may be a personnel number, a session phone number, zero or another
        // branch code.
        return CCASHIER_CRED;
    }

    /**
     * Установить автора документа для контрата из документа ККОЭТ
     *
     * @param val
     */
    public void setCCASHIER_CRED(String val) {
        this.CCASHIER_CRED = val;
    }

    /**
     * Получить родительскую запись для иерархии по аналитикам.
     *
     * @return
     */
    @Transient
    public String getPARENT() {
        // Rows with analytic number 0 get "*" as parent, the root of the analytics hierarchy;
        // every other row, and a row with no analytic number, gets null.
        return ((getITRNANUM() != null) && (getITRNANUM().longValue() == 0)) ? "*" : null;
    }

    /**
     * Получить TrnId документа
     *
     * @return
     */
    @Override
    @Transient
    public TrnId getTrnId() {
        // A new TrnId is built on each call from the two key parts, so equality must rely on the
        // values, not the instance.
        return new TrnId(getITRNNUM(), getITRNANUM());
    }

    /**
     * Возвращает строковое представление объекта.
     * Для PTable это трнум,анум
     *
     * @return трнум,анум
     */
    @Override
    public String toString() {
        // With null key parts %d prints "null", e.g. "12345,null"; for 12345 and 0 the result is
        // "12345,0".
        return String.format("%d,%d", getITRNNUM(), getITRNANUM());
    }

    @Override
    @Transient
    public Long getMarkLongID1() {
        return getITRNNUM();
    }

    @Override
    @Transient
    public Long getMarkLongID2() {
        return getITRNANUM();
    }

    /**
     * Short text such as number, date and debit sum, used in dialog headers for a single document.
     */
    @Override
    @Transient
    public String getSimpleDocInfo() {
        return PDocUtl.getSimpleDocInfo(getITRNDOCNUM(), getDTRNDOC(), getMTRNSUM());
    }

    /**
     * Transient: filled by code, not read from the view.
     */
    @Transient
    public BigDecimal getTrrId() {
        return TrrId;
    }

    public void setTrrId(BigDecimal TrrId) {
        this.TrrId = TrrId;
    }

    @Transient
    public BigDecimal getTrmId() {
        return TrmId;
    }

    public void setTrmId(BigDecimal TrmId) {
        this.TrmId = TrmId;
    }
}
