package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

//@formatter:off
/**
* Класс для сущности PTrrDetail
* 
* расшифровка получателей по транзакции – суммы и прочие данные получателей, подлежащих включению в реестры – заданы и сохранены при заполнении транзакции
*
* Таблица: TRR_DETAIL
* PrimaryKey: ID
* ForeignKey: ID_TRR TRR
* 
* 
*/
@Entity(name = "ru.dorrara.fxpdoc.trrlist.PTrrDetail")
@Table(name = "TRR_DETAIL")
@PrimaryKeyJoinColumn(name = "ID_TRR", referencedColumnName = "ID")
//@formatter:on
public class PTrrDetail implements Serializable {
    /**
     * Changing this value breaks deserialization of instances written with the old one.
     */
    private static final long serialVersionUID = 7032018L;

    /** Номер транзакции. */
    private Long		ID_TRR;
    /** Операция при создании транзакции. */
    private Long		ITRRDOCNUM;
    /** Сумма транзакции для получателя. */
    private BigDecimal	MTRRSUMC;
    /** БИК получателя. */
    private String		CTRRMFOA;
    /** Счет получателя. */
    private String		CTRRACCA;
    /** ИНН получателя. */
    private String		CTRRINNA;
    /** Наименование получателя. */
    private String		CTRROWNA;
    /** Назначение платежа получателя. */
    private String		CTRRPURP;
    /** ID основной операции транзакции для получателя. */
    private Long		ITRRNUM;
    /** ID привязанного документа транзакции для получателя. */
    private Long		ITRRANUM;

    /** ID транзакции + номер получателя. */
    private Long ID;

    /**
     * Номер транзакции.
     *
     * @return значение ID транзакций.
     */
    @Column(name = "ID_TRR", nullable = false, length = 38)
    public Long getID_TRR() {
        // ID_TRR may repeat across rows, since one transaction has many recipients; the row key is
        // ID.
        return ID_TRR;
    }

    /**
     * Номер транзакции.
     *
     * @param val значение ID транзакци.
     */

    public void setID_TRR(Long val) {
        this.ID_TRR = val;
    }

    /**
     * Операция при создании транзакции.
     *
     * @return Номер операции
     */
    @Column(name = "ITRRDOCNUM", length = 38)
    public Long getITRRDOCNUM() {
        return ITRRDOCNUM;
    }

    /**
     * Операция при создании транзакции.
     *
     * @param val Номер операции
     */

    public void setITRRDOCNUM(Long val) {
        this.ITRRDOCNUM = val;
    }

    /**
     * @return Сумма транзакции для получателя.
     */
    @Column(name = "MTRRSUMC", length = 16)
    public BigDecimal getMTRRSUMC() {
        return MTRRSUMC;
    }

    /**
     * @param val Сумма транзакции для получателя.
     */
    public void setMTRRSUMC(BigDecimal val) {
        this.MTRRSUMC = val;
    }

    /**
     * БИК получателя.
     *
     * @return значение БИК
     */
    @Column(name = "CTRRMFOA", length = 9)
    public String getCTRRMFOA() {
        return CTRRMFOA;
    }

    /**
     * БИК получателя.
     *
     * @param val значение БИК
     */

    public void setCTRRMFOA(String val) {
        this.CTRRMFOA = val;
    }

    /**
     * Счет получателя.
     *
     * @return значение Счет:
     */
    @Column(name = "CTRRACCA", length = 25)
    public String getCTRRACCA() {
        return CTRRACCA;
    }

    /**
     * Счет получателя.
     *
     * @param val значение Счет
     */

    public void setCTRRACCA(String val) {
        this.CTRRACCA = val;
    }

    /**
     * ИНН получателя.
     *
     * @return значение ИНН
     */
    @Column(name = "CTRRINNA", length = 12)
    public String getCTRRINNA() {
        return CTRRINNA;
    }

    /**
     * ИНН получателя.
     *
     * @param val значение ИНН:
     */

    public void setCTRRINNA(String val) {
        this.CTRRINNA = val;
    }

    /**
     * Наименование получателя.
     *
     * @return Наименование получателя.
     */
    @Column(name = "CTRROWNA", length = 300)
    public String getCTRROWNA() {
        return CTRROWNA;
    }

    /**
     * Наименование получателя.
     *
     * @param val Наименование получателя
     */

    public void setCTRROWNA(String val) {
        this.CTRROWNA = val;
    }

    /**
     * Назначение платежа получателя.
     *
     * @return значение назначения платежа получателя
     */
    @Column(name = "CTRRPURP", length = 1024)
    public String getCTRRPURP() {
        return CTRRPURP;
    }

    /**
     * назначение платежа получателя.
     *
     * @param val значение назначения платежа получателя
     */

    public void setCTRRPURP(String val) {
        this.CTRRPURP = val;
    }

    /**
     * номер документа для поручения получателю.
     *
     * @return номер документа для поручения получателю.
     */
    @Column(name = "ITRRNUM", length = 38)
    public Long getITRRNUM() {
        return ITRRNUM;
    }

    /**
     * номер документа для поручения получателю.
     *
     * @param val номер документа для поручения получателю
     */

    public void setITRRNUM(Long val) {
        this.ITRRNUM = val;
    }

    /**
     * номер документа для сопроводиловки получателю.
     *
     * @return номер документа для сопроводиловки получателю.
     */
    @Column(name = "ITRRANUM", length = 38)
    public Long getITRRANUM() {
        return ITRRANUM;
    }

    /**
     * номер документа для сопроводиловки получателю.
     *
     * @param val номер документа для сопроводиловки получателю
     */

    public void setITRRANUM(Long val) {
        this.ITRRANUM = val;
    }

    /**
     * ID транзакции + номер получателя.
     *
     * @return ID транзакции + номер получателя.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        // ID is the row key, and per the field comment it combines the transaction ID with the
        // recipient number.
        return ID;
    }

    /**
     * ID транзакции + номер получателя.
     *
     * @param val ID транзакции + номер получателя
     */
    public void setID(Long val) {
        this.ID = val;
    }

    /**
     * True only when both document numbers are set; one of them alone does not count as an
     * existing document pair.
     */
    public @Transient Boolean isExistsTrn() {
        // Returns a boxed Boolean but is never null, because the expression is always true or
        // false.
        return getITRRNUM() != null && getITRRANUM() != null;
    }

}
