/*
 * Holds the input that names one portion: the recipient correspondent account and currency, plus
 * the portion's date and number.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PDeletePortion implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Корреспондентский получателя счет
     */
    private String CorAcc;

    /**
     * Валюта корреспондентского получателя счет
     */
    private String CorCur;

    /**
     * Дата порции
     */
    private LocalDate PortionDate;
 
    /**
     * Номер порции
     */
    private Long PortionNum;

    /**
     * CorAcc is the identifier and is declared non-null. CorCur is the only column here without a
     * non-null constraint.
     */
    @Id
    @Column(name = "CorAcc", nullable = false)
    public String getCorAcc() {
        return CorAcc;
    }
    public void setCorAcc(String CorAcc) {
        this.CorAcc = CorAcc;
    }

    @Column(name = "CorCur")
    public String getCorCur() {
        return CorCur;
    }
    public void setCorCur(String CorCur) {
        this.CorCur = CorCur;
    }

    @Column(name = "PortionDate", nullable = false)
    public LocalDate getPortionDate() {
        return PortionDate;
    }
    public void setPortionDate(LocalDate PortionDate) {
        this.PortionDate = PortionDate;
    }

    /**
     * The type is Long, not long, so an unset number stays null rather than zero even though the
     * column is declared non-null.
     */
    @Column(name = "PortionNum", nullable = false)
    public Long getPortionNum() {
        return PortionNum;
    }
    public void setPortionNum(Long PortionNum) {
        this.PortionNum = PortionNum;
    }

}
