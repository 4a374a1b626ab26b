/*
 * Persistent row of NPL_PARAM: a field, operator and value attached to one NPL record. The key
 * combines ID and CFIELD, so a field appears at most once per NPL record.
 */
package ru.dorrara.fxpdoc.npl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.npl.PNplParam")
@Table(name = "NPL_PARAM")
public class PNplParam implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Holds the owning PNpl's ID. ViewNplController fills it from the selected NPL row when a
     * parameter is created, and links the parameter set by it.
     */
    private Long     ID;
    private String   CFIELD;
    private String   COPER;
    /**
     * Required by its column mapping, up to 2000 characters, while COPER may be null.
     */
    private String   CVALUE;

    /**
     * Идентификатор NPL
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        this.ID = val;
    }

    /**
     * Поле NPL
     */
    @Id
    @Column(name = "CFIELD", nullable = false, length = 30)
    public String getCFIELD() {
        return CFIELD;
    }

    public void setCFIELD(String val) {
        this.CFIELD = val;
    }

    /**
     * Оператор
     */
    @Column(name = "COPER", length = 30)
    public String getCOPER() {
        return COPER;
    }

    public void setCOPER(String val) {
        this.COPER = val;
    }

    /**
     * Значение
     */
    @Column(name = "CVALUE", nullable = false, length = 2000)
    public String getCVALUE() {
        return CVALUE;
    }

    public void setCVALUE(String val) {
        this.CVALUE = val;
    }

}
