package ru.dorrara.fxpdoc.visdoc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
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
 * Entity mapped onto the view V_VISDOC; rows are identified by the pair ITRNNUM and ITRNANUM, and
 * the same pair is declared as the mark columns so row marking in datasets keys on the same two
 * values as the entity identity.
 */
@Entity(name = "ru.dorrara.fxpdoc.visdoc.PVisDoc")
@Table(name = "V_VISDOC")
@MarkColumns(columns = {"ITRNNUM", "ITRNANUM"})
public class PVisDoc extends ID2Markable implements IPojoSimpleDocInfo, IDeptInfoTable, Serializable {

    // Changing this value makes previously serialized instances unreadable; keep it unless the
    // serialized form is meant to break.
    private static final long serialVersionUID = 25092020L;

    private Long ITRNNUM;

    private Long ITRNANUM;

    private String CTRNCUR;

    private String CTRNACCD;

    private String CTRNCURC;

    private String CTRNACCC;

    private String CPAY_BIC;

    private String CPAY_ACC;

    private String CPAY_NAME;

    private String CPAY_INN;

    private String CPAY_KPP;

    private String CREC_BIC;

    private String CREC_CORACC;

    private String CTRNBNAMEA;

    private String CREC_ACC;

    private String CREC_NAME;

    private String CREC_INN;

    private String CREC_KPP;

    private LocalDate DTRNSHADOW;

    private LocalDate DTRNVAL;

    private LocalDate DTRNCREATE;

    private LocalDate DTRNDOC;

    private BigDecimal MTRNSUM;

    private Long ITRNTYPE;

    private Long ITRNCOCODE;

    private Long ITRNDOCNUM;

    private Long ITRNBATNUM;

    private String CTRNPURP;

    private String CTRNIDOPEN;

    private BigDecimal MTRNRSUM;

    private Long ITRNPRIORITY;

    private String CTRNDWAY;

    private BigDecimal MTRNSUMC;

    private Long ITRNSOP;

    private String CTRNMFOA;

    private String CTRNACCA;

    private Long ITRNSBCODEA;

    private String CTRNVO;

    private Long ITRNBNKID;

    private String CTRNTEXT1;

    private String CTRNTEXT4;

    /**
     * id смартыи привязанной к документу
     * 350 вал док из УАС на 350-й смарте
     * 380 смарта бух проводок и пр.
     * 800 входяший платеж с ошибочными смартами при загрузке
     * */
    private String IDSMR;

    // No-argument constructor required by the persistence mapping and by reflective row creation.
    public PVisDoc() {}

    /**
     * I_TRN_NNUM
     * @return номер транзакции процессинга
     */
    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        return ITRNNUM;
    }

    /**
     * I_TRN_NNUM
     * @param ITRNNUM - номер транзакции процессинга
     */
    public void setITRNNUM(Long ITRNNUM) {
        this.ITRNNUM = ITRNNUM;
    }

    /**
     * I_TRN_ANUM
     * @return номер алгоритма процессинга
     */
    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        return ITRNANUM;
    }

    /**
     * I_TRN_ANUM
     * @param ITRNANUM - номер алгоритма процессинга
     */
    public void setITRNANUM(Long ITRNANUM) {
        this.ITRNANUM = ITRNANUM;
    }

    /**
     * C_TRN_CURD - валюта дебета
     * @return код валюты дебета
     */
    @Column(name = "CTRNCUR", nullable = false, length = 3)
    public String getCTRNCUR() {
        return CTRNCUR;
    }

    /**
     * C_TRN_CURD - валюта дебета
     * @param CTRNCUR - код валюты дебета
     */
    public void setCTRNCUR(String CTRNCUR) {
        this.CTRNCUR = CTRNCUR;
    }

    /**
     * C_TRN_ACCD - счет дебета
     * @return  счет дебета
     */
    @Column(name = "CTRNACCD", nullable = false, length = 25)
    public String getCTRNACCD() {
        return CTRNACCD;
    }

    /**
     * C_TRN_ACCD - счет дебета
     * @param CTRNACCD - счет дебета
     */
    public void setCTRNACCD(String CTRNACCD) {
        this.CTRNACCD = CTRNACCD;
    }

    /**
     * C_TRN_CURC - валюта кредита
     * @return - код валюты кредита
     */
    @Column(name = "CTRNCURC", nullable = false, length = 3)
    public String getCTRNCURC() {
        return CTRNCURC;
    }

    /**
     * C_TRN_CURC - валюта кредита
     * @param CTRNCURC - код валюты кредита
     */
    public void setCTRNCURC(String CTRNCURC) {
        this.CTRNCURC = CTRNCURC;
    }

    /**
     * C_TRN_ACCC счет кредита
     * @return счет кредита
     */
    @Column(name = "CTRNACCC", nullable = false, length = 25)
    public String getCTRNACCC() {
        return CTRNACCC;
    }

    /**
     * C_TRN_ACCC счет кредита
     * @param CTRNACCC - счет кредита
     */
    public void setCTRNACCC(String CTRNACCC) {
        this.CTRNACCC = CTRNACCC;
    }

    /**
     * БИК Банка отправителя платежа
     * @return БИК Банка отправителя платежа
     */
    @Column(name = "CPAY_BIC", length = 11)
    public String getCPAY_BIC() {
        return CPAY_BIC;
    }

    /**
     * БИК Банка отправителя платежа
     * @param CPAY_BIC - БИК Банка отправителя платежа
     */
    public void setCPAY_BIC(String CPAY_BIC) {
        this.CPAY_BIC = CPAY_BIC;
    }

    /**
     * Счет отправителя платежа
     * @return  Счет отправителя платежа
     */
    @Column(name = "CPAY_ACC", length = 35)
    public String getCPAY_ACC() {
        return CPAY_ACC;
    }

    /**
     * Счет отправителя платежа
     * @param CPAY_ACC - Счет отправителя платежа
     */
    public void setCPAY_ACC(String CPAY_ACC) {
        this.CPAY_ACC = CPAY_ACC;
    }

    /**
     * Наименование отправителя платежа
     * @return Наименование отправителя платежа
     */
    @Column(name = "CPAY_NAME", length = 300)
    public String getCPAY_NAME() {
        return CPAY_NAME;
    }

    /**
     * Наименование отправителя платежа
     * @param CPAY_NAME - Наименование отправителя платежа
     */
    public void setCPAY_NAME(String CPAY_NAME) {
        this.CPAY_NAME = CPAY_NAME;
    }

    /**
     * ИНН отправителя платежа
     * @return  ИНН отправителя платежа
     */
    @Column(name = "CPAY_INN", length = 13)
    public String getCPAY_INN() {
        return CPAY_INN;
    }

    /**
     * ИНН отправителя платежа
     * @param CPAY_INN - ИНН отправителя платежа
     */
    public void setCPAY_INN(String CPAY_INN) {
        this.CPAY_INN = CPAY_INN;
    }

    /**
     * КПП отправителя платежа
     * @return  КПП отправителя платежа
     */
    @Column(name = "CPAY_KPP", length = 9)
    public String getCPAY_KPP() {
        return CPAY_KPP;
    }

    /**
     * КПП отправителя платежа
     * @param CPAY_KPP - КПП отправителя платежа
     */
    public void setCPAY_KPP(String CPAY_KPP) {
        this.CPAY_KPP = CPAY_KPP;
    }

    /**
     * БИК Банка получателя платежа
     * @return  БИК Банка получателя платежа
     */
    @Column(name = "CREC_BIC", length = 11)
    public String getCREC_BIC() {
        return CREC_BIC;
    }

    /**
     * БИК Банка получателя платежа
     * @param CREC_BIC - БИК Банка получателя платежа
     */
    public void setCREC_BIC(String CREC_BIC) {
        this.CREC_BIC = CREC_BIC;
    }

    /**
     * Корсчет Банка получателя платежа
     * @return  Корсчет Банка получателя платежа
     */
    @Column(name = "CREC_CORACC", length = 25)
    public String getCREC_CORACC() {
        return CREC_CORACC;
    }

    /**
     * Корсчет Банка получателя платежа
     * @param CREC_CORACC - Корсчет Банка получателя платежа
     */
    public void setCREC_CORACC(String CREC_CORACC) {
        this.CREC_CORACC = CREC_CORACC;
    }

    /**
     * Наименование Банка получателя
     * @return  Наименование Банка получателя
     */
    @Column(name = "CTRNBNAMEA", length = 160)
    public String getCTRNBNAMEA() {
        return CTRNBNAMEA;
    }

    /**
     * Наименование Банка получателя
     * @param CTRNBNAMEA - Наименование Банка получателя
     */
    public void setCTRNBNAMEA(String CTRNBNAMEA) {
        this.CTRNBNAMEA = CTRNBNAMEA;
    }

    /**
     * Счет получателя
     * @return  Счет получателя
     */
    @Column(name = "CREC_ACC", length = 35)
    public String getCREC_ACC() {
        return CREC_ACC;
    }

    /**
     * Счет получателя
     * @param CREC_ACC - Счет получателя
     */
    public void setCREC_ACC(String CREC_ACC) {
        this.CREC_ACC = CREC_ACC;
    }

    /**
     * Название получателя платежа
     * @return  Название получателя платежа
     */
    @Column(name = "CREC_NAME", length = 300)
    public String getCREC_NAME() {
        return CREC_NAME;
    }

    /**
     * Название получателя платежа
     * @param CREC_NAME - Название получателя платежа
     */
    public void setCREC_NAME(String CREC_NAME) {
        this.CREC_NAME = CREC_NAME;
    }

    /**
     * ИНН получателя
     * @return  ИНН получателя
     */
    @Column(name = "CREC_INN", length = 13)
    public String getCREC_INN() {
        return CREC_INN;
    }

    /**
     * ИНН получателя
     * @param CREC_INN - ИНН получателя
     */
    public void setCREC_INN(String CREC_INN) {
        this.CREC_INN = CREC_INN;
    }

    /**
     * КПП получателя
     * @return  КПП получателя
     */
    @Column(name = "CREC_KPP", length = 9)
    public String getCREC_KPP() {
        return CREC_KPP;
    }

    /**
     * КПП получателя
     * @param CREC_KPP - КПП получателя
     */
    public void setCREC_KPP(String CREC_KPP) {
        this.CREC_KPP = CREC_KPP;
    }

    /**
     * D_TRN_SHDW - расчетная дата
     * @return  расчетная дата
     */
    @Column(name = "DTRNSHADOW")
    public LocalDate getDTRNSHADOW() {
        return DTRNSHADOW;
    }

    /**
     * D_TRN_SHDW - расчетная дата
     * @param DTRNSHADOW - расчетная дата
     */
    public void setDTRNSHADOW(LocalDate DTRNSHADOW) {
        this.DTRNSHADOW = DTRNSHADOW;
    }

    /**
     * D_TRN_VAL - Дата валютирования
     * @return  Дата валютирования
     */
    @Column(name = "DTRNVAL")
    public LocalDate getDTRNVAL() {
        return DTRNVAL;
    }

    /**
     * D_TRN_VAL - Дата валютирования
     * @param DTRNVAL - Дата валютирования
     */
    public void setDTRNVAL(LocalDate DTRNVAL) {
        this.DTRNVAL = DTRNVAL;
    }

    /**
     * D_TRN_CREATE - дата создания
     * @return  дата создания
     */
    @Column(name = "DTRNCREATE", nullable = false)
    public LocalDate getDTRNCREATE() {
        return DTRNCREATE;
    }

    /**
     * D_TRN_CREATE - дата создания
     * @param DTRNCREATE - дата создания
     */
    public void setDTRNCREATE(LocalDate DTRNCREATE) {
        this.DTRNCREATE = DTRNCREATE;
    }

    /**
     * D_TRN_DOC - дата документа
     * @return  дата документа
     */
    @Column(name = "DTRNDOC")
    public LocalDate getDTRNDOC() {
        return DTRNDOC;
    }

    /**
     * D_TRN_DOC - дата документа
     * @param DTRNDOC - дата документа
     */
    public void setDTRNDOC(LocalDate DTRNDOC) {
        this.DTRNDOC = DTRNDOC;
    }

    /**
     * M_TRN_SUM - Сумма транзакции в валюте дебета
     * @return Сумма транзакции в валюте дебета
     */
    @Column(name = "MTRNSUM", nullable = false, length = 16)
    public BigDecimal getMTRNSUM() {
        return MTRNSUM;
    }

    /**
     * M_TRN_SUM - Сумма транзакции в валюте дебета
     * @param MTRNSUM  - Сумма транзакции в валюте дебета
     */
    public void setMTRNSUM(BigDecimal MTRNSUM) {
        this.MTRNSUM = MTRNSUM;
    }

    /**
     * I_TRN_TYPE - тип транзакции
     * @return  тип транзакции
     */
    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    /**
     * I_TRN_TYPE - тип транзакции
     * @param ITRNTYPE - тип транзакции
     */
    public void setITRNTYPE(Long ITRNTYPE) {
        this.ITRNTYPE = ITRNTYPE;
    }

    /**
     * I_TRN_COCODE - код опреации
     * @return  код опреации
     */
    @Column(name = "ITRNCOCODE", length = 3)
    public Long getITRNCOCODE() {
        return ITRNCOCODE;
    }

    /**
     * I_TRN_COCODE - код опреации
     * @param ITRNCOCODE - код опреации
     */
    public void setITRNCOCODE(Long ITRNCOCODE) {
        this.ITRNCOCODE = ITRNCOCODE;
    }

    /**
     * I_TRN_DOCNUM - номер первичного документа
     * @return  номер первичного документа
     */
    @Column(name = "ITRNDOCNUM", length = 16)
    public Long getITRNDOCNUM() {
        return ITRNDOCNUM;
    }

    /**
     * I_TRN_DOCNUM - номер первичного документа
     * @param ITRNDOCNUM - номер первичного документа
     */
    public void setITRNDOCNUM(Long ITRNDOCNUM) {
        this.ITRNDOCNUM = ITRNDOCNUM;
    }

    /**
     * I_TRN_BATNUM - номер пакета, при загрузке из УОДБП или Сохранения подотчетной проводки, Ошибочный идентификатор СМР (350 = вал док из УАС; 800 = некорректные входящие платежи (загружены смартой 800)
     * @return  номер пакета, при загрузке из УОДБП
     */
    @Column(name = "ITRNBATNUM", length = 4)
    public Long getITRNBATNUM() {
        return ITRNBATNUM;
    }

    /**
     * I_TRN_BATNUM - номер пакета, при загрузке из УОДБП или Сохранения подотчетной проводки, Ошибочный идентификатор СМР (350 = вал док из УАС; 800 = некорректные входящие платежи (загружены смартой 800)
     * @param ITRNBATNUM - номер пакета, при загрузке из УОДБП или Сохранения подотчетной проводки, Ошибочный идентификатор СМР (350 = вал док из УАС; 800 = некорректные входящие платежи (загружены смартой 800)
     */
    public void setITRNBATNUM(Long ITRNBATNUM) {
        this.ITRNBATNUM = ITRNBATNUM;
    }

    /**
     * C_TRN_PURP - Назначение платежа, при загрузке из УАС (Назначение платежа)
     * @return Назначение платежа, при загрузке из УАС (Назначение платежа)
     */
    @Column(name = "CTRNPURP", length = 1024)
    public String getCTRNPURP() {
        return CTRNPURP;
    }

    /**
     * C_TRN_PURP - Назначение платежа, при загрузке из УАС (Назначение платежа)
     * @param CTRNPURP - Назначение платежа, при загрузке из УАС (Назначение платежа)
     */
    public void setCTRNPURP(String CTRNPURP) {
        this.CTRNPURP = CTRNPURP;
    }

    /**
     * Дополнительный идентификатор документа обычно подотчетной проводки
     * @return C_TRN_IDOPEN дополнительный идентификатор документа
     */
    @Column(name = "CTRNIDOPEN", length = 30)
    public String getCTRNIDOPEN() {
        return CTRNIDOPEN;
    }

    /**
     * Дополнительный идентификатор документа обычно подотчетной проводки
     * @param CTRNIDOPEN дополнительный идентификатор документа
     */
    public void setCTRNIDOPEN(String CTRNIDOPEN) {
        this.CTRNIDOPEN = CTRNIDOPEN;
    }

    /**
     * M_TRN_RSUM - Сумма транзакции в валюте кредита
     * @return  Сумма транзакции в валюте кредита
     */
    @Column(name = "MTRNRSUM", nullable = false, length = 16)
    public BigDecimal getMTRNRSUM() {
        return MTRNRSUM;
    }

    /**
     * M_TRN_RSUM - Сумма транзакции в валюте кредита
     * @param MTRNRSUM - Сумма транзакции в валюте кредита
     */
    public void setMTRNRSUM(BigDecimal MTRNRSUM) {
        this.MTRNRSUM = MTRNRSUM;
    }

    /**
     * I_TRN_PRIOR - очередность, при загрузке из УОДБП - приоритет (Очередность платежа)
     * @return  Очередность платежа
     */
    @Column(name = "ITRNPRIORITY", length = 1)
    public Long getITRNPRIORITY() {
        return ITRNPRIORITY;
    }

    /**
     * I_TRN_PRIOR - очередность, при загрузке из УОДБП - приоритет (Очередность платежа)
     * @param ITRNPRIORITY - очередность, при загрузке из УОДБП - приоритет (Очередность платежа)
     */
    public void setITRNPRIORITY(Long ITRNPRIORITY) {
        this.ITRNPRIORITY = ITRNPRIORITY;
    }

    /**
     * C_TRN_DWAY - вид платежа, при загрузке из ИВП - вид платежа (Вид платежа)
     * @return - вид платежа
     */
    @Column(name = "CTRNDWAY", length = 1)
    public String getCTRNDWAY() {
        return CTRNDWAY;
    }

    /**
     * C_TRN_DWAY - вид платежа, при загрузке из ИВП - вид платежа (Вид платежа)
     * @param CTRNDWAY - вид платежа, при загрузке из ИВП - вид платежа (Вид платежа)
     */
    public void setCTRNDWAY(String CTRNDWAY) {
        this.CTRNDWAY = CTRNDWAY;
    }

    /**
     * M_TRN_SUMC - Сумма транзакции в валюте счета возмещения
     * @return - Сумма транзакции в валюте счета возмещения
     */
    @Column(name = "MTRNSUMC", nullable = false, length = 16)
    public BigDecimal getMTRNSUMC() {
        return MTRNSUMC;
    }

    /**
     * M_TRN_SUMC - Сумма транзакции в валюте счета возмещения
     * @param MTRNSUMC - Сумма транзакции в валюте счета возмещения
     */
    public void setMTRNSUMC(BigDecimal MTRNSUMC) {
        this.MTRNSUMC = MTRNSUMC;
    }

    /**
     * I_TRN_SOP
     * @return значение I_TRN_SOP
     */
    @Column(name = "ITRNSOP", length = 3)
    public Long getITRNSOP() {
        return ITRNSOP;
    }

    /**
     * I_TRN_SOP
     * @param ITRNSOP - значение I_TRN_SOP
     */
    public void setITRNSOP(Long ITRNSOP) {
        this.ITRNSOP = ITRNSOP;
    }

    /**
     * C_TRN_MFOA - вид операции для бух проводки
     * @return - вид операции для бух проводки
     */
    @Column(name = "CTRNMFOA", length = 11)
    public String getCTRNMFOA() {
        return CTRNMFOA;
    }

    /**
     * C_TRN_MFOA - вид операции для бух проводки
     * @param CTRNMFOA - вид операции для бух проводки
     */
    public void setCTRNMFOA(String CTRNMFOA) {
        this.CTRNMFOA = CTRNMFOA;
    }

    /**
     * C_TRN_ACCA - счет АС (аналитика),выбранный пользователем
     * @return - счет АС (аналитика),выбранный пользователем
     */
    @Column(name = "CTRNACCA", length = 35)
    public String getCTRNACCA() {
        return CTRNACCA;
    }

    /**
     * C_TRN_ACCA - счет АС (аналитика),выбранный пользователем
     * @param CTRNACCA - счет АС (аналитика),выбранный пользователем
     */
    public void setCTRNACCA(String CTRNACCA) {
        this.CTRNACCA = CTRNACCA;
    }

    /**
     * I_TRN_SBCODEA - код клиента владельца счета АС (аналитика),определенный при вводе пользователем, счета аналитики
     * @return  код клиента владельца счета АС (аналитика)
     */
    @Column(name = "ITRNSBCODEA", length = 10)
    public Long getITRNSBCODEA() {
        return ITRNSBCODEA;
    }

    /**
     * I_TRN_SBCODEA - код клиента владельца счета АС (аналитика),определенный при вводе пользователем, счета аналитики
     * @param ITRNSBCODEA - код клиента владельца счета АС (аналитика)
     */
    public void setITRNSBCODEA(Long ITRNSBCODEA) {
        this.ITRNSBCODEA = ITRNSBCODEA;
    }

    /**
     * C_TRN_VO - код вида операции для определения аналитик при проводке
     * @return - код вида операции для определения аналитик при проводке
     */
    @Column(name = "CTRNVO", length = 2)
    public String getCTRNVO() {
        return CTRNVO;
    }

    /**
     * C_TRN_VO - код вида операции для определения аналитик при проводке
     * @param CTRNVO - код вида операции для определения аналитик при проводке
     */
    public void setCTRNVO(String CTRNVO) {
        this.CTRNVO = CTRNVO;
    }

    /**
     * I_TRN_BNKID - идентификатор банка в справочнике SYS_BANK - берется при вводе из справочника банков по коду из таблицы вхождений  или из проводки по ссудному счету при загрузке платежей и при вводе пользователем
     * @return  идентификатор банка в справочнике SYS_BANK
     */
    @Column(name = "ITRNBNKID", length = 12)
    public Long getITRNBNKID() {
        return ITRNBNKID;
    }

    /**
     * I_TRN_BNKID - идентификатор банка в справочнике SYS_BANK - берется при вводе из справочника банков по коду из таблицы вхождений  или из проводки по ссудному счету при загрузке платежей и при вводе пользователем
     * @param ITRNBNKID - идентификатор банка в справочнике SYS_BANK
     */
    public void setITRNBNKID(Long ITRNBNKID) {
        this.ITRNBNKID = ITRNBNKID;
    }

    /**
     * C_TRN_TEXT1 - Текст операции(назначение),при загрузке вх. платежей из ИВП - назначение платежа (полное)
     * @return - Текст операции(назначение),при загрузке
     */
    @Column(name = "CTRNTEXT1", length = 512)
    public String getCTRNTEXT1() {
        return CTRNTEXT1;
    }

    /**
     * C_TRN_TEXT1 - Текст операции(назначение),при загрузке вх. платежей из ИВП - назначение платежа (полное)
     * @param CTRNTEXT1 - Текст операции (назначение)
     */
    public void setCTRNTEXT1(String CTRNTEXT1) {
        this.CTRNTEXT1 = CTRNTEXT1;
    }

    /**
     * C_TRN_TEXT4 - Текст операции (примечание)
     * @return Текст операции (примечание)
     */
    @Column(name = "CTRNTEXT4", length = 64)
    public String getCTRNTEXT4() {
        return CTRNTEXT4;
    }

    /**
     * C_TRN_TEXT4 - Текст операции (примечание)
     * @param CTRNTEXT4 - Текст операции (примечание)
     */
    public void setCTRNTEXT4(String CTRNTEXT4) {
        this.CTRNTEXT4 = CTRNTEXT4;
    }

    /**
     * id смартыи привязанной к документу
     * @return - id смартыи привязанной к документу
     */
    @Column(name = "IDSMR", nullable = false, length = 3)
    public String getIDSMR() {
        return IDSMR;
    }

    /**
     * id смартыи привязанной к документу
     * @param IDSMR - 350 вал док из УАС на 350-й смарте
     *              380 смарта бух проводок и пр.
     *              800 входяший платеж с ошибочными смартами при загрузке
     */
    public void setIDSMR(String IDSMR) {
        this.IDSMR = IDSMR;
    }

    // Transient so the mapping does not treat the mark accessor as a column; it must stay in step
    // with the first id and the first mark column ITRNNUM.
    @Transient
    @Override
    public Long getMarkLongID1() {
        return this.getITRNNUM();
    }

    // Transient for the same reason; it must stay in step with the second id and the second mark
    // column ITRNANUM, otherwise marks and identity would disagree.
    @Transient
    @Override
    public Long getMarkLongID2() {
        return this.getITRNANUM();
    }

    // Extra per-row values for the department info table live only in memory; the field is not
    // mapped to a column, is created empty for every instance, and is not filled by loading or by
    // serialization of the view columns.
    private final HashMap<String, Object> map = new HashMap<>();

    /**
     * Метод для получения дополнительных данных для строки таблицы.
     *
     * @param name -- имя параметра
     * @return -- значение параметра
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T>T getDeptInfoColumn(String name) {
        // The cast is unchecked: a caller asking for the wrong type gets a ClassCastException at
        // its own assignment, not here. An unknown name returns null, the same as a name stored
        // with a null value.
        return  (T)map.get(name);
    }

    /**
     * Метод для установки дополнительных данных для строки таблицы.
     *
     * @param name -- имя параметра
     * @param value  -- значение параметра
     */
    @Override
    public void setDeptInfoColumn(String name, Object value) {
        // A second call with the same name replaces the earlier value; HashMap accepts null names
        // and values, and the map is not synchronized, so callers must set values from one thread.
        map.put(name, value);
    }

    // Transient because the value is derived, not stored. It is built from document number,
    // document date and debit sum, any of which may be null except the sum, which the mapping
    // declares not null.
    @Override
    @Transient
    public String getSimpleDocInfo()
    {
        return PDocUtl.getSimpleDocInfo(this.getITRNDOCNUM(), this.getDTRNDOC(), this.getMTRNSUM());
    }
}
