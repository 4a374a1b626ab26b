package ru.dorrara.bicomp.table;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

import ru.dorrara.bicomp.control.fxattributes.IPTrnAttrEdit;

/**
 * An attribute of a document: its type ({@code ID_ATTR}), the type's name and the value.
 * Subclasses name the view and the key that link the attributes to their document.
 */
@Entity
public class PTrnAttr implements IPTrnAttrEdit, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No key here: subclasses add the key columns and the join to the document.
     */
    private Long ID_ATTR;
    private String CNAME;
    private String CVALUE;

    public PTrnAttr() {
    }

    public PTrnAttr(Long idAttr, String name, String value) {
        this.ID_ATTR = idAttr;
        this.CNAME = name;
        this.CVALUE = value;
    }

    @Column(name = "ID_ATTR")
    @Override public Long getID_ATTR() { return ID_ATTR; }
    @Override public void setID_ATTR(Long val) { this.ID_ATTR = val; }

    @Column(name = "CNAME", length = 250)
    @Override public String getCNAME() { return CNAME; }
    @Override public void setCNAME(String val) { this.CNAME = val; }

    @Column(name = "CVALUE", length = 2000)
    @Override public String getCVALUE() { return CVALUE; }
    @Override public void setCVALUE(String val) { this.CVALUE = val; }

    @Override
    public String toString() {
        // Shown as name=value. A missing name or value shows as "null".
        return CNAME + "=" + CVALUE;
    }
}
