/*
 * Maps the V_AU_DATA view, with one row per field changed by an audited action: the field name
 * plus its old and new value as text of up to 2000 characters. It also serves as the base class
 * for PVAuActionData, which adds the action's own columns. The audit viewer's detail table shows
 * these rows for the action selected in the master table.
 */
package ru.dorrara.fxpdoc.auview;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.auview.PVAuData")
@Table(name = "V_AU_DATA")
public class PVAuData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long IACTION_ID;
    private String CFIELD;
    private String CNEWDATA;
    private String COLDDATA;

    @Id
    @Column(name = "IACTION_ID", length = 0)
    public Long getIACTION_ID() {
        return IACTION_ID;
    }

    public void setIACTION_ID(Long val) {
        this.IACTION_ID = val;
    }

    @Id
    @Column(name = "CFIELD", length = 40)
    public String getCFIELD() {
        return CFIELD;
    }

    public void setCFIELD(String val) {
        this.CFIELD = val;
    }

    /**
     * The viewer treats the exact text "(CLOB)" or "(BLOB)" in this or COLDDATA as a marker and
     * replaces it with a button that fetches the full value.
     */
    @Column(name = "CNEWDATA", length = 2000)
    public String getCNEWDATA() {
        return CNEWDATA;
    }

    public void setCNEWDATA(String val) {
        this.CNEWDATA = val;
    }

    @Column(name = "COLDDATA", length = 2000)
    public String getCOLDDATA() {
        return COLDDATA;
    }

    public void setCOLDDATA(String val) {
        this.COLDDATA = val;
    }

}
