/*
 * Holds affirm parameters as private fields with column-mapped getters and setters. BatNum and
 * PrintSuccess also carry @Preference keys, so the preference layer can map them to stored
 * settings; PrintSuccess falls back to "N" when no value is stored.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.fxpdoc.control.POperationDateType;

@Entity
public class PAffirm implements Serializable {

    /**
     * A fixed version id keeps the serialized form stable for Serializable.
     */
    private static final long serialVersionUID = 1L;
    private Long MarkerId;
    private Long PrintMarkerId;
    private String OrderBy;
    private Long BatNum;
    private String PrintSuccess;
    private POperationDateType DateType;

    public PAffirm() {
    }

    /**
     * MarkerId is the entity's identifier column.
     */
    @Id
    @Column(name = "MarkerId")
    public Long getMarkerId() {
        return MarkerId;
    }

    public void setMarkerId(Long MarkerId) {
        this.MarkerId = MarkerId;
    }

    @Column(name = "PrintMarkerId")
    public Long getPrintMarkerId() {
        return PrintMarkerId;
    }

    public void setPrintMarkerId(Long PrintMarkerId) {
        this.PrintMarkerId = PrintMarkerId;
    }

      @Column(name = "OrderBy")
    public String getOrderBy() {
        return OrderBy;
    }

    public void setOrderBy(String OrderBy) {
        this.OrderBy = OrderBy;
    }
    
    @Column(name = "BatNum")
    @Preference(dbName = "DOCUMENT.AFFIRM.BAT_NUM")
    public Long getBatNum() {
        return BatNum;
    }

    public void setBatNum(Long BatNum) {
        this.BatNum = BatNum;
    }

    /**
     * A single-character flag whose preference default is "N".
     */
    @Column(name = "PrintSuccess", length = 1)
    @Preference(dbName = "DOCUMENT.AFFIRM.PRINT_SUCCESS", defaultValue = "N")
    public String getPrintSuccess() {
        return PrintSuccess;
    }

    public void setPrintSuccess(String val) {
        PrintSuccess = val;
    }

    /**
     * Mapped as a one-to-one relation to POperationDateType rather than as a plain column value.
     */
    @OneToOne
    @Column(name = "DateType")
    public POperationDateType getDateType() {
        return DateType;
    }

    public void setDateType(POperationDateType DateType) {
        this.DateType = DateType;
    }

}
