/*
 * Read-only entity for the choice dialog, filled by the named native query: rows of EOA_ALL_ACT
 * minus those already in EOA. MINUS compares all four columns, so an action present in EOA under a
 * different name or dynamic marker still appears, and duplicate rows collapse into one. It has the
 * same columns and dynamic check as PEoa, so it can be handled through IDynamicEodAction.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Transient;

/**
 * Объект для списка не включенных в список EOA действий для выбора в диалоге.
 */
@Entity(name = "ru.dorrara.fxpdoc.cdcc.PEoaLov")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.cdcc.PEoaLov",
                  query = "select ieoaid, ceoadefint, ceoaname, cEoaDynamic" +
                          " from eoa_all_act" +
                          " minus" +
                          " select ieoaid, ceoadefint, ceoaname, cEoaDynamic" +
                          " from eoa")
public class PEoaLov implements IDynamicEodAction, Serializable {

    /**
     * A fixed serial version keeps serialized instances compatible while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 31052019170325L;

    /** Уникальный код задачи */
    private Long IEOAID;
    /** Определение пакеты-процедуры вычисляющей данную задачу */
    private String CEOADEFINT;
    /** Короткое название или описание задачи */
    private String CEOANAME;

    /** Является ли действие динамическим?
        Y - Да
        N - нет
    */
    private String CEOADYNAMIC;

    /**
     * Only IEOAID is the identifier here, unlike PEoa, which also uses CEOADEFINT; two query rows
     * with the same id but different definitions would share one identity.
     */
    @Id
    @Column(name = "IEOAID", nullable = true, length = 4)
    public Long getIEOAID() {
        return IEOAID;
    }

    public void setIEOAID(Long val) {
        this.IEOAID = val;
    }

    @Column(name = "CEOADEFINT", nullable = true, length = 100)
    public String getCEOADEFINT() {
        return CEOADEFINT;
    }

    public void setCEOADEFINT(String val) {
        this.CEOADEFINT = val;
    }

    @Column(name = "CEOANAME", nullable = true, length = 250)
    public String getCEOANAME() {
        return CEOANAME;
    }

    public void setCEOANAME(String val) {
        this.CEOANAME = val;
    }

    /**
     * Filled from the query's cEoaDynamic column; the name differs only in letter case.
     */
    @Column(name = "CEOADYNAMIC", nullable = true, length = 1)
    public String getCEOADYNAMIC() {
        return CEOADYNAMIC;
    }

    public void setCEOADYNAMIC(String val) {
        this.CEOADYNAMIC = val;
    }

    @Transient
    @Override public boolean isDynamicEodAction() {
        // Only uppercase "Y" marks a dynamic action, the same rule as PEoa.
        return "Y".equals(getCEOADYNAMIC());
    }
}
