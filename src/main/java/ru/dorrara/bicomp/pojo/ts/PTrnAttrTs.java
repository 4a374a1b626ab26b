/*
 * Holds one document attribute as three named columns for the PL/SQL blocks; ITrnAttr.toTabTrnAttr
 * copies any ITrnAttr into these, one per attribute.
 */
package ru.dorrara.bicomp.pojo.ts;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * An attribute passed to the PL/SQL blocks by its columns {@code ID_ATTR}, {@code CNAME} and
 * {@code CVALUE}.
 */
@Entity
public class PTrnAttrTs implements ITrnAttr, Serializable {

    private static final long serialVersionUID = 1L;

    private Long ID_ATTR;
    private String CNAME;
    private String CVALUE;

    /**
     * The persistence provider needs this no-argument constructor to build an object before
     * filling it through the setters.
     */
    public PTrnAttrTs() {
    }

    /**
     * Takes the values as given, nulls included, with no checks.
     */
    public PTrnAttrTs(Long idAttr, String name, String value) {
        this.ID_ATTR = idAttr;
        this.CNAME = name;
        this.CVALUE = value;
    }

    @Column(name = "ID_ATTR")
    @Override public Long getID_ATTR() { return ID_ATTR; }
    public void setID_ATTR(Long val) { this.ID_ATTR = val; }

    @Column(name = "CNAME")
    @Override public String getCNAME() { return CNAME; }
    public void setCNAME(String val) { this.CNAME = val; }

    @Column(name = "CVALUE")
    @Override public String getCVALUE() { return CVALUE; }
    public void setCVALUE(String val) { this.CVALUE = val; }
}
