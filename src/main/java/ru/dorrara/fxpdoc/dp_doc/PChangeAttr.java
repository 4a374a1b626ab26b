/*
 * Holds one record keyed only by MarkerId, carrying a batch number, a two-character VO code, three
 * flag strings and an attribute given by name, value, id and date. No @Table is declared, so the
 * table name comes from the JPA default for the entity.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "ru.dorrara.fxpdoc.dp_doc.PChangeAttr")
public class PChangeAttr implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long MarkerId;
    @Id
    @Column(name = "MarkerId")
    public Long getMarkerId() { return MarkerId; }
    public void setMarkerId(Long MarkerId) { this.MarkerId = MarkerId; }

    private Long BATNUM;
    @Column(name = "BATNUM", length = 4)
    public Long getBATNUM() { return BATNUM; }
    public void setBATNUM(Long value) { this.BATNUM = value; }

    private String VO;
    @Column(name ="VO", length = 2)
    public String getVO() { return VO; }
    public void setVO(String value) { this.VO = value; }

    /**
     * ERASE_MARKS, NALFLAG and DWAY declare no length, so the JPA default column length applies to
     * them.
     */
    private String ERASE_MARKS;
    @Column(name = "ERASE_MARKS")
    public String getERASE_MARKS() { return ERASE_MARKS; }
    public void setERASE_MARKS(String value) { this.ERASE_MARKS = value; }

    private String NALFLAG;
    @Column(name = "NALFLAG")
    public String getNALFLAG() { return NALFLAG; }
    public void setNALFLAG(String value) {this.NALFLAG = value; }

    private String DWAY;
    @Column(name = "DWAY")
    public String getDWAY() { return DWAY; }
    public void setDWAY(String value) { this.DWAY = value; }


    /**
     * ATTR_NAME allows up to 250 characters.
     */
    private String ATTR_NAME;
    @Column(name = "ATTR_NAME", length = 250)
    public String getATTR_NAME() { return ATTR_NAME; }
    public void setATTR_NAME(String value) { this.ATTR_NAME = value; }

    private String ATTR_VALUE;
    /**
     * ATTR_VALUE is a String of up to 2000 characters, while the separate DVAL column holds a
     * LocalDate, so a date value has its own typed column.
     */
    @Column(name = "ATTR_VALUE", length = 2000)
    public String getATTR_VALUE() { return ATTR_VALUE; }
    public void setATTR_VALUE(String value) { this.ATTR_VALUE = value; }

    /**
     * ID_ATTR is a plain nullable Long and is not part of the key.
     */
    private Long ID_ATTR;
    @Column(name = "ID_ATTR")
    public Long getID_ATTR() { return ID_ATTR; }
    public void setID_ATTR(Long value) { this.ID_ATTR = value; }

    private LocalDate DVAL;
    @Column(name = "DVAL")
    public LocalDate getDVAL() { return DVAL; }
    public void setDVAL(LocalDate value) { this.DVAL = value; }

}
