/*
 * Serializable bean with four columns for the current working state: institution code, working-day
 * number, the operator's current date and a lock handle. It declares column names only, with no
 * entity, table or identifier annotation.
 */
package ru.dorrara.fxpdoc.cdcc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;

public class PCommon implements Serializable{

    private static final long serialVersionUID = 1L;
    
    private String IDSmr;
    /** № рабочего дня */
    private Byte WorkDay;
    /** Текущая дата операциониста */
    private LocalDate CurrentDate;
    /** Идентификатор блокировки */
    private String LockHandle;

    @Column(name = "IDSmr")
    public String getIDSmr() {
        return IDSmr;
    }

    public void setIDSmr(String IDSmr) {
        this.IDSmr = IDSmr;
    }

    /**
     * Byte holds -128 to 127, so a working-day number above 127 cannot be stored here.
     */
    @Column(name = "WorkDay")
    public Byte getWorkDay() {
        return WorkDay;
    }

    public void setWorkDay(Byte WorkDay) {
        this.WorkDay = WorkDay;
    }

    @Column(name = "CurrentDate")
    public LocalDate getCurrentDate() {
        return CurrentDate;
    }

    public void setCurrentDate(LocalDate CurrentDate) {
        this.CurrentDate = CurrentDate;
    }

    /**
     * The lock handle is kept as a plain string, with no structure checked here.
     */
    @Column(name = "LockHandle")
    public String getLockHandle() {
        return LockHandle;
    }

    public void setLockHandle(String LockHandle) {
        this.LockHandle = LockHandle;
    }
 
}
