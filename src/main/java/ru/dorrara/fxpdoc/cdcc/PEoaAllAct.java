/*
 * Row bean for EOA_ALL_ACT, listing actions by id, defining procedure and name; PEoaAllActLov uses
 * it for its choice list. IEOAID and CEOADEFINT both carry @Id, so together they identify a row,
 * and the class has @Table but no @Entity.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "EOA_ALL_ACT")
public class PEoaAllAct implements Serializable {

    private static final long serialVersionUID = 15102019153030L;

    /** Уникальный код задачи */
    private Long IEOAID;
    /** Определение пакеты-процедуры вычисляющей данную задачу */
    private String CEOADEFINT;
    /** Короткое название или описание задачи */
    private String CEOANAME;

    @Id
    @Column(name = "IEOAID",  nullable = true, length = 4)
    public Long getIEOAID() {
        return IEOAID;
    }

    public void setIEOAID(Long val) {
        this.IEOAID = val;
    }

    @Id
    @Column(name = "CEOADEFINT",  nullable = true, length = 100)
    public String getCEOADEFINT() {
        return CEOADEFINT;
    }

    public void setCEOADEFINT(String val) {
        this.CEOADEFINT = val;
    }

    /**
     * The name is limited to 64 characters here, while PEoa and PEoaLov declare 250 for the same
     * column name.
     */
    @Column(name = "CEOANAME",  nullable = true, length = 64)
    public String getCEOANAME() {
        return CEOANAME;
    }

    public void setCEOANAME(String val) {
        this.CEOANAME = val;
    }
}
