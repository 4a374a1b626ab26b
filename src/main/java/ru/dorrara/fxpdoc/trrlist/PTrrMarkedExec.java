package ru.dorrara.fxpdoc.trrlist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

import ru.dorrara.fxpdoc.util.IPojoSimpleDocInfo;
import ru.dorrara.fxpdoc.util.PDocUtl;

/**
 * Класс для хранения реестра помеченных транзакций (для выполнения)
 *
 * Таблицы: TRR, TRR_DEPT_INFO, MRK_ID
 * PrimaryKey: ID
 */
//@formatter:off
@Entity(name = "ru.dorrara.fxpdoc.trrlist.PTrrMarkedExec")
@NamedNativeQuery(name  = "ru.dorrara.fxpdoc.trrlist.PTrrMarkedExec",
                  query = ""
                        + "SELECT "
                        + "       T.ID"
                        + "     , T.dTrrDoc"
                        + "     , T.cTrrAccD"
                        + "     , T.cTrrCur"
                        + "     , T.iTrrPriority"
                        + "     , T.cTrrState"
                        + "     , I.cNalFlag"
                        + "     , T.iTrrDocNum"
                        + "     , T.mTrrSum"
                        + "  FROM TRR_DEPT_INFO I, TRR T, MRK_ID M"
                        + " WHERE I.ID_Trr (+) = T.ID"
                        + "   AND T.ID         = M.IDRow"
                        + "   AND M.IDMarker   = :marker_id"
  )
//@formatter:on
public class PTrrMarkedExec implements Serializable, IPojoSimpleDocInfo {
    /**
     * Changing this value breaks deserialization of instances written with the old one.
     */
    private static final long serialVersionUID = 15032018175554L;

    /** ID транзакции, сгенерирована в базе. */
    private Long ID;

    /** Дата транзакции. */
    private LocalDate DTRRDOC;

    /** Счет ДЕБЕТа транзакции. */
    private String CTRRACCD;

    /** валюта транзакции. */
    private String CTRRCUR;

    /** приоритет выполнения. */
    private Long ITRRPRIORITY;

    /** Состояние транзакции. */
    private String CTRRSTATE;

    /** Признак необходимости уплаты налога. */
    private String CNALFLAG;

    /** Номер транзакции. */
    private Long ITRRDOCNUM;

    /** Сумма транзакции. */
    private BigDecimal MTRRSUM;

    /**
     * ID транзакции, сгенерирована в базе.
     *
     * @return значение ID транзакции.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        // ID comes from T.ID in the named query. Because of the join on MRK_ID, only transactions
        // marked with :marker_id appear.
        return ID;
    }

    /**
     * ID транзакции, сгенерирована в базе.
     *
     * @param val значение ID транзакции.
     */

    public void setID(Long val) {
        this.ID = val;
    }

    /**
     * Дата транзакции.
     *
     * @return значение Дата транзакции.
     */
    @Column(name = "DTRRDOC", nullable = false)
    public LocalDate getDTRRDOC() {
        // The outer join on TRR_DEPT_INFO keeps transactions that have no row there. For them,
        // CNALFLAG is null while the TRR columns are still filled.
        return DTRRDOC;
    }

    /**
     * Дата транзакции.
     *
     * @param val Дата транзакции.
     */

    public void setDTRRDOC(LocalDate val) {
        this.DTRRDOC = val;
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
        this.CTRRACCD = val;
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
        this.CTRRCUR = val;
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
        this.ITRRPRIORITY = val;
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
        this.CTRRSTATE = val;
    }

    /**
     * Признак необходимости уплаты налога.
     *
     * @return значение Признак необходимости уплаты налога.
     */
    @Column(name = "CNALFLAG", length = 1)
    public String getCNALFLAG() {
        // Null when the transaction has no TRR_DEPT_INFO row, because of the (+) outer join in the
        // query.
        return CNALFLAG;
    }

    /**
     * Признак необходимости уплаты налога.
     *
     * @param val Признак необходимости уплаты налога.
     */

    public void setCNALFLAG(String val) {
        this.CNALFLAG = val;
    }

    /**
     * Номер транзакции.
     *
     * @return значение Номер транзакции.
     */
    @Column(name = "ITRRDOCNUM", nullable = false, length = 16)
    public Long getITRRDOCNUM() {
        // Declared non-nullable, so the summary text built from it always gets a number when the
        // database enforces the column.
        return ITRRDOCNUM;
    }

    /**
     * Номер транзакции.
     *
     * @param val Номер транзакции.
     */

    public void setITRRDOCNUM(Long val) {
        this.ITRRDOCNUM = val;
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
        this.MTRRSUM = val;
    }

    public @Override @Transient String getSimpleDocInfo() {
        // The summary uses the document number, date and sum. It matches the one in PVXtrr, so
        // both lists show the same transaction text.
        return PDocUtl.getSimpleDocInfo(getITRRDOCNUM(), getDTRRDOC(), getMTRRSUM());
    }
}
