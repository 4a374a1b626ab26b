package ru.dorrara.bicomp.control.fxcglistpane;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * A category and group pair with their names (of {@code OBC} and {@code OBG}). Subclasses name
 * the table that links the pairs to documents.
 */
@MappedSuperclass
public class Pcg implements IPcg, Serializable {

    private static final long serialVersionUID = 1L;

    private Long IOBGCAT;
    private Long IOBGNUM;
    private String COBCNAME;
    private String COBGNAME;

    /** The category. */
    @Column(name = "IOBGCAT", length = 3)
    @Override public Long getIOBGCAT() { return IOBGCAT; }
    public void setIOBGCAT(Long val) { this.IOBGCAT = val; }

    /** The group in the category. */
    @Column(name = "IOBGNUM", length = 5)
    @Override public Long getIOBGNUM() { return IOBGNUM; }
    public void setIOBGNUM(Long val) { this.IOBGNUM = val; }

    /** The category's name. */
    @Column(name = "COBCNAME")
    public String getCOBCNAME() { return COBCNAME; }
    public void setCOBCNAME(String val) { this.COBCNAME = val; }

    /** The group's name. */
    @Column(name = "COBGNAME")
    public String getCOBGNAME() { return COBGNAME; }
    public void setCOBGNAME(String val) { this.COBGNAME = val; }

    /** The category as the number of its {@code OBC} row. */
    @Transient
    public Long getIOBCNUM() {
        // The same value as getIOBGCAT, under the name of the OBC key; it is not mapped as a
        // column.
        return IOBGCAT;
    }

    @Override
    public String toString() {
        // Category 12 and group 345 give "12/345"; a missing number shows as "null".
        return IOBGCAT + "/" + IOBGNUM;
    }
}
