package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.dataset.mark.IDMarkable;
import ru.dorrara.fxpdoc.control.IDeptInfoTable;
import ru.dorrara.fxpdoc.operlist.ITrnIdSupplier;
import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

//@formatter:off
/*
 * Класс для сущности PVXtrr
 *
 * Представление: V_XTRR
 * PrimaryKey: ID
 *
 * Транзакция. Представление для работы с транзакциями в реестре. На его основе реестры работают с транзакциями.
 */
@Entity(name = "ru.dorrara.fxpdoc.trrlist.PVXtrr")
@Table(name = "V_XTRR")
// @formatter:on
public class PVXtrr extends IDMarkable implements ITrnIdSupplier, IDeptInfoTable, IPojoSimpleDocInfo, Serializable {
    /**
     * Changing this value breaks deserialization of instances written with the old one.
     */
    private static final long serialVersionUID = 6032018L;

    /** ID транзакции, сгенерирована в базе. */
    private Long ID;
    /** Дата регистрации транзакции. */
    private LocalDate DTRRREG;
    /** Дата транзакции. */
    private LocalDate DTRRDOC;
    /** Номер папки. */
    private Long ITRRBATNUM;
    /** Номер транзакции. */
    private Long ITRRDOCNUM;
    /** клиент. */
    private Long ITRRCUS;
    /** МФО ДЕБЕТа транзакции. */
    private String CTRRMFOO;
    /** Счет ДЕБЕТа транзакции. */
    private String CTRRACCD;
    /** валюта транзакции. */
    private String CTRRCUR;
    /** Сумма транзакции. */
    private BigDecimal MTRRSUM;
    /** количество получателей/зарплатных операций. */
    private Long ITRRCNT;
    /** Наименование получателя. */
    private String CTRRCLIENT_NAME;
    /** ИНН получателя. */
    private String CTRRCLIENT_INN;
    /** КПП получателя. */
    private String CTRRCLIENT_KPP;
    /** БИК кредита транзакции. */
    private String CTRRMFOA;
    /** Счет КРЕДИТа транзакции. */
    private String CTRRACCA;
    /** наименование счета кредита транзакции. */
    private String CTRROWNA;
    /** ИНН кредита транзакции. */
    private String CTRRINNA;
    /** КПП кредита транзакции. */
    private String CTRRKPPA;
    /** Назначение платежа транзакции. */
    private String CTRRPURP;
    /** Номер идентификатора операции. */
    private String CTRRIDOPEN;
    /** приоритет выполнения. */
    private Long ITRRPRIORITY;
    /** Состояние транзакции. */
    private String CTRRSTATE;
    /** служебное поле идентификатора из банка. */
    private Long ITRRBNKID;
    /** Аср.дептинфо.сост 1. */
    private String CTRNSTATE1;
    /** Аср.дептинфо.сост 2. */
    private String CTRNSTATE2;
    /** Аср.дептинфо.сост 3. */
    private String CTRNSTATE3;
    /** Аср.дептинфо.сост 4. */
    private String CTRNSTATE4;
    /** Аср.дептинфо.сост 5. */
    private String CTRNSTATE5;
    /** Номер трн основной документ. */
    private Long ITRRNUM;
    /** Номер трн анцилляция. */
    private Long ITRRANUM;
    /** Номер трн основной документ. */
    private Long ITRRNUMANC;
    /** Номер трн анцилляция. */
    private Long ITRRANUMANC;
    /** Признак необходимости уплаты налога. */
    private String CNALFLAG;

    /**
     * ID транзакции, сгенерирована в базе.
     *
     * @return значение ID транзакции.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        // ID also serves as the mark identifier returned by getMarkLongID. Marked sets and the
        // delete helper rely on it.
        return ID;
    }

    /**
     * ID транзакции, сгенерирована в базе.
     *
     * @param val значение ID транзакции.
     */
    public void setID(Long val) {
        ID = val;
    }

    /**
     * Дата регистрации транзакции.
     *
     * @return значение Дата регистрации транзакции.
     */
    @Column(name = "DTRRREG")
    public LocalDate getDTRRREG() {
        return DTRRREG;
    }

    /**
     * Дата регистрации транзакции.
     *
     * @param val Дата регистрации транзакции.
     */
    public void setDTRRREG(LocalDate val) {
        DTRRREG = val;
    }

    /**
     * Дата транзакции.
     *
     * @return значение Дата транзакции.
     */
    @Column(name = "DTRRDOC", nullable = false)
    public LocalDate getDTRRDOC() {
        return DTRRDOC;
    }

    /**
     * Дата транзакции.
     *
     * @param val Дата транзакции.
     */
    public void setDTRRDOC(LocalDate val) {
        DTRRDOC = val;
    }

    /**
     * Номер папки.
     *
     * @return значение Номер папки.
     */
    @Column(name = "ITRRBATNUM", length = 4)
    public Long getITRRBATNUM() {
        return ITRRBATNUM;
    }

    /**
     * Номер папки.
     *
     * @param val Номер папки.
     */
    public void setITRRBATNUM(Long val) {
        ITRRBATNUM = val;
    }

    /**
     * Номер транзакции.
     *
     * @return значение Номер транзакции.
     */
    @Column(name = "ITRRDOCNUM", nullable = false, length = 16)
    public Long getITRRDOCNUM() {
        return ITRRDOCNUM;
    }

    /**
     * Номер транзакции.
     *
     * @param val Номер транзакции.
     */
    public void setITRRDOCNUM(Long val) {
        ITRRDOCNUM = val;
    }

    /**
     * клиент.
     *
     * @return значение клиент.
     */
    @Column(name = "ITRRCUS", length = 12)
    public Long getITRRCUS() {
        return ITRRCUS;
    }

    /**
     * клиент.
     *
     * @param val клиент.
     */
    public void setITRRCUS(Long val) {
        ITRRCUS = val;
    }

    /**
     * МФО ДЕБЕТа транзакции.
     *
     * @return значение МФО ДЕБЕТа транзакции.
     */
    @Column(name = "CTRRMFOO", length = 9)
    public String getCTRRMFOO() {
        return CTRRMFOO;
    }

    /**
     * МФО ДЕБЕТа транзакции.
     *
     * @param val МФО ДЕБЕТа транзакции.
     */
    public void setCTRRMFOO(String val) {
        CTRRMFOO = val;
    }

    /**
     * Счет ДЕБЕТа транзакции.
     *
     * @return значение Счет ДЕБЕТа транзакции.
     */
    @Column(name = "CTRRACCD", length = 25)
    public String getCTRRACCD() {
        return CTRRACCD;
    }

    /**
     * Счет ДЕБЕТа транзакции.
     *
     * @param val Счет ДЕБЕТа транзакции.
     */
    public void setCTRRACCD(String val) {
        CTRRACCD = val;
    }

    /**
     * валюта транзакции.
     *
     * @return значение валюта транзакции.
     */
    @Column(name = "CTRRCUR", length = 3)
    public String getCTRRCUR() {
        return CTRRCUR;
    }

    /**
     * валюта транзакции.
     *
     * @param val валюта транзакции.
     */
    public void setCTRRCUR(String val) {
        CTRRCUR = val;
    }

    /**
     * Сумма транзакции.
     *
     * @return значение Сумма транзакции.
     */
    @Column(name = "MTRRSUM", length = 16)
    public BigDecimal getMTRRSUM() {
        return MTRRSUM;
    }

    /**
     * Сумма транзакции.
     *
     * @param val Сумма транзакции.
     */
    public void setMTRRSUM(BigDecimal val) {
        MTRRSUM = val;
    }

    /**
     * количество получателей/зарплатных операций.
     *
     * @return значение количество зарплатных операций.
     */
    @Column(name = "ITRRCNT", length = 38)
    public Long getITRRCNT() {
        return ITRRCNT;
    }

    /**
     * количество получателей/зарплатных операций.
     *
     * @param val количество зарплатных операций.
     */
    public void setITRRCNT(Long val) {
        ITRRCNT = val;
    }

    /**
     * Наименование получателя.
     *
     * @return значение Наименование получателя.
     */
    @Column(name = "CTRRCLIENT_NAME", length = 300)
    public String getCTRRCLIENT_NAME() {
        return CTRRCLIENT_NAME;
    }

    /**
     * Наименование получателя.
     *
     * @param val Наименование получателя.
     */
    public void setCTRRCLIENT_NAME(String val) {
        CTRRCLIENT_NAME = val;
    }

    /**
     * ИНН получателя.
     *
     * @return значение ИНН получателя.
     */
    @Column(name = "CTRRCLIENT_INN", length = 12)
    public String getCTRRCLIENT_INN() {
        return CTRRCLIENT_INN;
    }

    /**
     * ИНН получателя.
     *
     * @param val ИНН получателя.
     */
    public void setCTRRCLIENT_INN(String val) {
        CTRRCLIENT_INN = val;
    }

    /**
     * КПП получателя.
     *
     * @return значение КПП получателя.
     */
    @Column(name = "CTRRCLIENT_KPP", length = 9)
    public String getCTRRCLIENT_KPP() {
        return CTRRCLIENT_KPP;
    }

    /**
     * КПП получателя.
     *
     * @param val КПП получателя.
     */
    public void setCTRRCLIENT_KPP(String val) {
        CTRRCLIENT_KPP = val;
    }

    /**
     * БИК кредита транзакции.
     *
     * @return значение БИК кредита транзакции.
     */
    @Column(name = "CTRRMFOA", length = 9)
    public String getCTRRMFOA() {
        return CTRRMFOA;
    }

    /**
     * БИК кредита транзакции.
     *
     * @param val БИК кредита транзакции.
     */
    public void setCTRRMFOA(String val) {
        CTRRMFOA = val;
    }

    /**
     * Счет КРЕДИТа транзакции.
     *
     * @return значение Счет КРЕДИТа транзакции.
     */
    @Column(name = "CTRRACCA", length = 25)
    public String getCTRRACCA() {
        return CTRRACCA;
    }

    /**
     * Счет КРЕДИТа транзакции.
     *
     * @param val Счет КРЕДИТа транзакции.
     */
    public void setCTRRACCA(String val) {
        CTRRACCA = val;
    }

    /**
     * наименование счета кредита транзакции.
     *
     * @return значение наименование счета кредита транзакции.
     */
    @Column(name = "CTRROWNA", length = 300)
    public String getCTRROWNA() {
        return CTRROWNA;
    }

    /**
     * наименование счета кредита транзакции.
     *
     * @param val наименование счета кредита транзакции.
     */
    public void setCTRROWNA(String val) {
        CTRROWNA = val;
    }

    /**
     * ИНН кредита транзакции.
     *
     * @return значение ИНН кредита транзакции.
     */
    @Column(name = "CTRRINNA", length = 12)
    public String getCTRRINNA() {
        return CTRRINNA;
    }

    /**
     * ИНН кредита транзакции.
     *
     * @param val ИНН кредита транзакции.
     */
    public void setCTRRINNA(String val) {
        CTRRINNA = val;
    }

    /**
     * КПП кредита транзакции.
     *
     * @return значение КПП кредита транзакции.
     */
    @Column(name = "CTRRKPPA", length = 9)
    public String getCTRRKPPA() {
        return CTRRKPPA;
    }

    /**
     * КПП кредита транзакции.
     *
     * @param val КПП кредита транзакции.
     */
    public void setCTRRKPPA(String val) {
        CTRRKPPA = val;
    }

    /**
     * Назначение платежа транзакции.
     *
     * @return значение платежа транзакции.
     */
    @Column(name = "CTRRPURP", length = 1024)
    public String getCTRRPURP() {
        return CTRRPURP;
    }

    /**
     * Назначение платежа транзакции.
     *
     * @param val платежа транзакции.
     */
    public void setCTRRPURP(String val) {
        CTRRPURP = val;
    }

    /**
     * Номер идентификатора операции.
     *
     * @return значение идентификатора операции.
     */
    @Column(name = "CTRRIDOPEN", nullable = false, length = 30)
    public String getCTRRIDOPEN() {
        return CTRRIDOPEN;
    }

    /**
     * Номер идентификатора операции.
     *
     * @param val идентификатора операции.
     */
    public void setCTRRIDOPEN(String val) {
        CTRRIDOPEN = val;
    }

    /**
     * приоритет выполнения.
     *
     * @return значение приоритет выполнения.
     */
    @Column(name = "ITRRPRIORITY", length = 1)
    public Long getITRRPRIORITY() {
        return ITRRPRIORITY;
    }

    /**
     * приоритет выполнения.
     *
     * @param val приоритет выполнения.
     */
    public void setITRRPRIORITY(Long val) {
        ITRRPRIORITY = val;
    }

    /**
     * Состояние транзакции.
     *
     * @return значение Состояние транзакции.
     */
    @Column(name = "CTRRSTATE", nullable = false, length = 1)
    public String getCTRRSTATE() {
        return CTRRSTATE;
    }

    /**
     * Состояние транзакции.
     *
     * @param val Состояние транзакции.
     */
    public void setCTRRSTATE(String val) {
        CTRRSTATE = val;
    }

    /**
     * служебное поле идентификатора из банка.
     *
     * @return значение служебное поле идентификатора из банка.
     */
    @Column(name = "ITRRBNKID", length = 38)
    public Long getITRRBNKID() {
        return ITRRBNKID;
    }

    /**
     * служебное поле идентификатора из банка.
     *
     * @param val служебное поле идентификатора из банка.
     */
    public void setITRRBNKID(Long val) {
        ITRRBNKID = val;
    }

    /**
     * Аср.дептинфо.сост 1.
     *
     * @return значение Аср.дептинфо.сост 1.
     */
    @Column(name = "CTRNSTATE1", length = 1)
    public String getCTRNSTATE1() {
        return CTRNSTATE1;
    }

    /**
     * Аср.дептинфо.сост 1.
     *
     * @param val Аср.дептинфо.сост 1.
     */
    public void setCTRNSTATE1(String val) {
        CTRNSTATE1 = val;
    }

    /**
     * Аср.дептинфо.сост 2.
     *
     * @return значение Аср.дептинфо.сост 2.
     */
    @Column(name = "CTRNSTATE2", length = 1)
    public String getCTRNSTATE2() {
        return CTRNSTATE2;
    }

    /**
     * Аср.дептинфо.сост 2.
     *
     * @param val Аср.дептинфо.сост 2.
     */
    public void setCTRNSTATE2(String val) {
        CTRNSTATE2 = val;
    }

    /**
     * Аср.дептинфо.сост 3.
     *
     * @return значение Аср.дептинфо.сост 3.
     */
    @Column(name = "CTRNSTATE3", length = 1)
    public String getCTRNSTATE3() {
        return CTRNSTATE3;
    }

    /**
     * Аср.дептинфо.сост 3.
     *
     * @param val Аср.дептинфо.сост 3.
     */
    public void setCTRNSTATE3(String val) {
        CTRNSTATE3 = val;
    }

    /**
     * Аср.дептинфо.сост 4.
     *
     * @return значение Аср.дептинфо.сост 4.
     */
    @Column(name = "CTRNSTATE4", length = 1)
    public String getCTRNSTATE4() {
        return CTRNSTATE4;
    }

    /**
     * Аср.дептинфо.сост 4.
     *
     * @param val Аср.дептинфо.сост 4.
     */
    public void setCTRNSTATE4(String val) {
        CTRNSTATE4 = val;
    }

    /**
     * Аср.дептинфо.сост 5.
     *
     * @return значение Аср.дептинфо.сост 5.
     */
    @Column(name = "CTRNSTATE5", length = 1)
    public String getCTRNSTATE5() {
        return CTRNSTATE5;
    }

    /**
     * Аср.дептинфо.сост 5.
     *
     * @param val Аср.дептинфо.сост 5.
     */
    public void setCTRNSTATE5(String val) {
        CTRNSTATE5 = val;
    }

    /**
     * Номер трн основной документ.
     *
     * @return значение Номер трн основной документ.
     */
    @Column(name = "ITRRNUM", length = 38)
    public Long getITRRNUM() {
        return ITRRNUM;
    }

    /**
     * Номер трн основной документ.
     *
     * @param val Номер трн основной документ.
     */
    public void setITRRNUM(Long val) {
        ITRRNUM = val;
    }

    /**
     * Номер трн анцилляция.
     *
     * @return значение Номер трн анцилляция.
     */
    @Column(name = "ITRRANUM", length = 38)
    public Long getITRRANUM() {
        return ITRRANUM;
    }

    /**
     * Номер трн анцилляция.
     *
     * @param val Номер трн анцилляция.
     */
    public void setITRRANUM(Long val) {
        ITRRANUM = val;
    }

    /**
     * Номер трн основной документ.
     *
     * @return значение Номер трн основной документ.
     */
    @Column(name = "ITRRNUMANC", length = 38)
    public Long getITRRNUMANC() {
        // ITRRNUMANC and ITRRANUMANC are separate columns from ITRRNUM and ITRRANUM, and getTrnId
        // does not read them.
        return ITRRNUMANC;
    }

    /**
     * Номер трн основной документ.
     *
     * @param val Номер трн основной документ.
     */
    public void setITRRNUMANC(Long val) {
        ITRRNUMANC = val;
    }

    /**
     * Номер трн анцилляция.
     *
     * @return значение Номер трн анцилляция.
     */
    @Column(name = "ITRRANUMANC", length = 38)
    public Long getITRRANUMANC() {
        return ITRRANUMANC;
    }

    /**
     * Номер трн анцилляция.
     *
     * @param val Номер трн анцилляция.
     */
    public void setITRRANUMANC(Long val) {
        ITRRANUMANC = val;
    }

    /**
     * Признак необходимости уплаты налога.
     *
     * @return значение Признак необходимости уплаты налога.
     */
    @Override
    @Column(name = "CNALFLAG", length = 1)
    public String getCNALFLAG() {
        // This getter and the setter override interface methods, so the tax flag is reached
        // through the dept info contract as well as the column.
        return CNALFLAG;
    }

    /**
     * Признак необходимости уплаты налога.
     *
     * @param val Признак необходимости уплаты налога.
     */
    @Override
    public void setCNALFLAG(String val) {
        CNALFLAG = val;
    }


    /**
     * The marking framework uses this value as the row identity, so marks follow the transaction
     * ID. A row with a null ID has a null mark key.
     */
    @Transient
    public Long getMarkLongID() {
        return getID();
    }

    /**
     * Holds extra dept info values by column name. It is separate for each instance and is not
     * mapped to V_XTRR.
     */
    private final HashMap<String, Object> map = new HashMap<>();

    @Override
    public <T> T getDeptInfoColumn(String name) {
        // The cast is unchecked. A wrong target type fails at the caller's assignment, not here.
        // Unknown names return null.
        return (T) map.get(name);
    }

    @Override
    public void setDeptInfoColumn(String name, Object value) {
        // Putting the same name again replaces the earlier value. Null names and values are
        // accepted by HashMap.
        map.put(name, value);
    }

    @Override
    public @Transient TrnId getTrnId() {
        // Both numbers are required. If either is missing, the row has no transaction ID and null
        // is returned.
        if (getITRRNUM() != null && getITRRANUM() != null) {
            return new TrnId(getITRRNUM(), getITRRANUM());
        }
        return null;
    }

    @Override
    public @Transient String getSimpleDocInfo() {
        // The summary uses the same fields as PTrrMarkedExec, so the text stays the same across
        // both views.
        return PDocUtl.getSimpleDocInfo(getITRRDOCNUM(), getDTRRDOC(), getMTRRSUM());
    }
}
