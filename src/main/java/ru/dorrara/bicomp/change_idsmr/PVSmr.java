package ru.dorrara.bicomp.change_idsmr;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A branch of the bank that the user may work in (view {@code V_SMR}): its id and its name.
 */
@Entity
@Table(name = "V_SMR")
public class PVSmr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String IDSMR;
    private String CSMRNAME;

    public PVSmr() {
    }

    /**
     * IDSMR is the key, so each id stands for one row of the view.
     */
    @Id
    @Column(name = "IDSMR")
    public String getIDSMR() { return IDSMR; }
    public void setIDSMR(String val) { this.IDSMR = val; }

    @Column(name = "CSMRNAME")
    public String getCSMRNAME() { return CSMRNAME; }
    public void setCSMRNAME(String val) { this.CSMRNAME = val; }

    @Override
    public String toString() {
        // The id, a space, then the name; a null part appears as the text "null".
        return IDSMR + " " + CSMRNAME;
    }
}
