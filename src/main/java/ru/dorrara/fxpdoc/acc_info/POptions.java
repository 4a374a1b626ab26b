/*
 * Bean holding a current IDSmr, current and closed dates, and a saved context string. Its getters
 * carry @Id and @Column names, but the class declares no @Entity or query of its own, so any
 * mapping by these names happens outside this class.
 */
package ru.dorrara.fxpdoc.acc_info;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;

public class POptions implements Serializable{
    private static final long serialVersionUID = 1L;

    private String CURRENT_IDSMR;
    private LocalDate CURRENT_DATE;
    private LocalDate CLOSED_DATE;
    private String SAVE_CONTEXT;

    public POptions() {
    }

    /**
     * CURRENT_IDSMR is marked as the identifier. The three date and IDSmr columns are declared
     * non-null, while SAVE_CONTEXT may be absent.
     */
    @Id
    @Column(name = "CURRENT_IDSMR", nullable = false)
    public String getCURRENT_IDSMR() {
        return CURRENT_IDSMR;
    }

    public void setCURRENT_IDSMR(String val) {
        CURRENT_IDSMR = val;
    }

    @Column(name = "CURRENT_DATE", nullable = false)
    public LocalDate getCURRENT_DATE() {
        return CURRENT_DATE;
    }

    public void setCURRENT_DATE(LocalDate val) {
        CURRENT_DATE = val;
    }

    @Column(name = "CLOSED_DATE", nullable = false)
    public LocalDate getCLOSED_DATE() {
        return CLOSED_DATE;
    }

    public void setCLOSED_DATE(LocalDate val) {
        CLOSED_DATE = val;
    }

    @Column(name = "SAVE_CONTEXT")
    public String getSAVE_CONTEXT() {
        return SAVE_CONTEXT;
    }

    public void setSAVE_CONTEXT(String SAVE_CONTEXT) {
        this.SAVE_CONTEXT = SAVE_CONTEXT;
    }

}
