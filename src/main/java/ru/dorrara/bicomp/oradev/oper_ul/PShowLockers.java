package ru.dorrara.bicomp.oradev.oper_ul;

import javax.persistence.Column;

/**
 * The parameters of showing who holds a lock: the lock's handle (its name in the database) and
 * the title of the list.
 */
public class PShowLockers {

    private String LockHandle;
    private String Title;

    /**
     * This is not an entity. The column names match the properties in their mixed case, LockHandle
     * and Title.
     */
    @Column(name = "LockHandle")
    public String getLockHandle() {
        return LockHandle;
    }

    public void setLockHandle(String LockHandle) {
        this.LockHandle = LockHandle;
    }

    @Column(name = "Title")
    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
}
