/*
 * Maps a TRN_ATTR_TYPE row to its id and name; the attribute choice lists show these rows ordered
 * by name and return the name or the id of the row chosen.
 */
package ru.dorrara.bicomp.control.fxattributes;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A type of attribute that documents may have ({@code TRN_ATTR_TYPE}): its id and name.
 */
@Entity(name = "ru.dorrara.bicomp.control.fxattributes.PAttrType")
@Table(name = "TRN_ATTR_TYPE")
public class PAttrType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ID;
    private String CNAME;

    /**
     * The mapping sits on the getters, so the fields carry no annotations and are read and set
     * through these accessors.
     */
    @Id
    @Column(name = "ID")
    public Long getID() { return ID; }
    public void setID(Long val) { this.ID = val; }

    @Column(name = "CNAME", length = 250)
    public String getCNAME() { return CNAME; }
    public void setCNAME(String val) { this.CNAME = val; }
}
