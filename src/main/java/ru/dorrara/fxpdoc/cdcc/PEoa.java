/*
 * Entity for rows of the EOA table, each a day-end action with id, priority, flag, run state,
 * name, defining procedure and dynamic marker. Two columns also have Boolean accessors tied to
 * them by @ProxyFor: isEOAFLAG and setEOAFLAG over the integer IEOAFLAG, and isEOADISP and
 * setEOADISP over the Y/N string CEOADISP. isDynamicEodAction reads CEOADYNAMIC the same way
 * PEoaLov does, so rows of both classes can be handled through IDynamicEodAction.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.db.entity.ProxyFor;

@Entity (name = "ru.dorrara.fxpdoc.cdcc.PEoa")
@Table(name = "EOA")
public class PEoa implements IDynamicEodAction, Serializable {

    private static final long serialVersionUID = 29052019170713L;

    
    /* Уникальный код задачи */
    private Long IEOAID;
    /* Приоритет задачи */
    private Long IEOAPRIO;
    /* Флаг задачи (1 - установлен) */
    private Integer IEOAFLAG;
    /* Выполняется ли задача */
    private String CEOADISP;
    /* Короткое название или описание задачи */
    private String CEOANAME;
    /* Определение пакеты-процедуры вычисляющей данную задачу */
    private String CEOADEFINT;
     /* Является ли действие динамическим?
            Y - Да
            N - нет
     */
    private String CEOADYNAMIC;

    // IEOAID and CEOADEFINT both carry @Id, so together they form the identifier.
    @Id
    @Column(name = "IEOAID", nullable = false, length = 4)
    public Long getIEOAID() {
        return IEOAID;
    }

    public void setIEOAID(Long val) {
        this.IEOAID = val;
    }

    @Column(name = "IEOAPRIO", nullable = false, length = 4)
    public Long getIEOAPRIO() {
        return IEOAPRIO;
    }

    public void setIEOAPRIO(Long val) {
        this.IEOAPRIO = val;
    }

    @Column(name = "IEOAFLAG", nullable = true, length = 1)
    public Integer getIEOAFLAG() {
        return IEOAFLAG;
    }

    public void setIEOAFLAG(Integer val) {
        this.IEOAFLAG = val;
    }

    @ProxyFor(columnName = "IEOAFLAG")
    public Boolean isEOAFLAG() {
        // Only the value 1 reads as true; null, 0 or any other integer gives false.
        return IEOAFLAG != null && IEOAFLAG == 1;
    }

    public void setEOAFLAG(Boolean val) {
        // True stores 1, but false and null both store null, not 0; a row read with 0 holds null
        // after setEOAFLAG(false).
        this.setIEOAFLAG(val != null && val ? 1 : null);
    }

    @Column(name = "CEOADISP", nullable = true, length = 1)
    public String getCEOADISP() {
        return CEOADISP;
    }

    public void setCEOADISP(String val) {
        this.CEOADISP = val;
    }

    @ProxyFor(columnName = "CEOADISP")
    public Boolean isEOADISP() {
        // Only uppercase "Y" reads as true; "N", "y" and null give false.
        return "Y".equals(CEOADISP);
    }

    public void setEOADISP(Boolean val) {
        // False and null both write "N", so this setter never leaves the column null.
        this.setCEOADISP(val != null && val ? "Y" : "N");
    }

    @Column(name = "CEOANAME", nullable = true, length = 250)
    public String getCEOANAME() {
        return CEOANAME;
    }

    public void setCEOANAME(String val) {
        this.CEOANAME = val;
    }

    // Part of the composite identifier, although the column is declared nullable.
    @Id
    @Column(name = "CEOADEFINT", nullable = true, length = 100)
    public String getCEOADEFINT() {
        return CEOADEFINT;
    }

    public void setCEOADEFINT(String val) {
        this.CEOADEFINT = val;
    }

    @Column(name = "CEOADYNAMIC", nullable = true, length = 1)
    public String getCEOADYNAMIC() {
        return CEOADYNAMIC;
    }

    public void setCEOADYNAMIC(String val) {
        this.CEOADYNAMIC = val;
    }
    
    @Transient
    @Override public boolean isDynamicEodAction() {
        // Only uppercase "Y" marks a dynamic action; "N", null or other text gives false.
        return "Y".equals(getCEOADYNAMIC());
    }
}
