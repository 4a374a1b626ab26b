/*
 * Maps a row of table OBG to an entity by property access, keyed by the pair IOBGCAT and IOBGNUM
 * rather than by either column alone.
 */
package ru.dorrara.bicomp.pojo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A group of documents within its category.
 */
@Entity(name = "ru.dorrara.bicomp.pojo.PObg")
@Table(name = "OBG")
public class PObg implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long IOBGCAT;
    private Long IOBGNUM;
    private String COBGNAME;

    /**
     * Half of the two-column key; two rows may share IOBGNUM as long as their IOBGCAT differs.
     */
    @Id
    @Column(name = "IOBGCAT")
    public Long getIOBGCAT() { return IOBGCAT; }
    public void setIOBGCAT(Long val) { this.IOBGCAT = val; }

    @Id
    @Column(name = "IOBGNUM")
    public Long getIOBGNUM() { return IOBGNUM; }
    public void setIOBGNUM(Long val) { this.IOBGNUM = val; }

    @Column(name = "COBGNAME")
    public String getCOBGNAME() { return COBGNAME; }
    public void setCOBGNAME(String val) { this.COBGNAME = val; }
}
