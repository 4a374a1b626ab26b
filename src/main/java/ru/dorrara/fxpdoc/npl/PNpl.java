/*
 * Persistent row of table NPL: a payment purpose text with user and form columns, keyed by a
 * numeric ID. Only the ID and CNPLNAME columns are mapped as not nullable.
 */
package ru.dorrara.fxpdoc.npl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import ru.dorrara.db.entity.DBReturningValue;

@Entity(name = "ru.dorrara.fxpdoc.npl.PNpl")
@Table(name = "NPL")
public class PNpl implements Serializable {

    /**
     * Required by its column mapping, at most 255 characters.
     */
    private String CNPLNAME;
    private String CNPLUSER;
    private String CNPLFORM;
    /**
     * Marked to be returned by the database on insert, with sequence generator S_FRM_FILTER_ID.
     * ViewNplController links NPL_PARAM rows to this value and copies it into new parameters.
     */
    private Long ID;

    /**
     * Назначение платежа
     */
    @Column(name = "CNPLNAME", nullable = false, length = 255)
    public String getCNPLNAME() {
        return CNPLNAME;
    }

    public void setCNPLNAME(String val) {
        this.CNPLNAME = val;
    }

    /**
     * Пользователь
     */
    @Column(name = "CNPLUSER", length = 30)
    public String getCNPLUSER() {
        return CNPLUSER;
    }

    public void setCNPLUSER(String val) {
        this.CNPLUSER = val;
    }

    /**
     * Форма
     */
    @Column(name = "CNPLFORM", length = 30)
    public String getCNPLFORM() {
        return CNPLFORM;
    }

    public void setCNPLFORM(String val) {
        this.CNPLFORM = val;
    }

    /**
     * Идентификатор
     */
    @Id
    @Column(name = "ID", nullable = false, length = 38)
    @DBReturningValue(insert = true)
    @SequenceGenerator(name = "S_FRM_FILTER_ID")
    public Long getID() {
        return ID;
    }

    public void setID(Long val) {
        this.ID = val;
    }

}
