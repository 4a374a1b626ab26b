/*
 * Serializable entity holding one set of day dates: the action date, which serves as its
 * identifier, and the closed, next and previous dates around it. Values are stored as given, with
 * no check of their order.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PCdcc implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDate ACTION_DATE;
    
    private LocalDate CLOSED_DATE;
    
    private LocalDate NEXT_DATE;
    
    private LocalDate PREV_DATE;

    /**
     * ACTION_DATE is the sole identifier and is declared non-null, so it must be set before the
     * entity is stored or looked up.
     */
    @Id
    @Column(name = "ACTION_DATE", nullable = false)
    public LocalDate getACTION_DATE() {
        return ACTION_DATE;
    }

    public void setACTION_DATE(LocalDate ACTION_DATE) {
        this.ACTION_DATE = ACTION_DATE;
    }

    /**
     * Nullable, as are NEXT_DATE and PREV_DATE, which carry no nullable=false.
     */
    @Column(name = "CLOSED_DATE")
    public LocalDate getCLOSED_DATE() {
        return CLOSED_DATE;
    }

    public void setCLOSED_DATE(LocalDate CLOSED_DATE) {
        this.CLOSED_DATE = CLOSED_DATE;
    }

    @Column(name = "NEXT_DATE")
    public LocalDate getNEXT_DATE() {
        return NEXT_DATE;
    }

    public void setNEXT_DATE(LocalDate NEXT_DATE) {
        this.NEXT_DATE = NEXT_DATE;
    }

    @Column(name = "PREV_DATE")
    public LocalDate getPREV_DATE() {
        return PREV_DATE;
    }

    public void setPREV_DATE(LocalDate PREV_DATE) {
        this.PREV_DATE = PREV_DATE;
    }
 
}
