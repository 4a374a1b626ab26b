/*
 * Maps a row of GTR, joined by its named native query to the category names (COBCNAME) and group
 * names (COBGNAME), ordered by category then group. The two join columns tie the transaction's
 * number and sub-number to a master row's ITRNNUM and ITRNANUM. DataLinkUtil.linkDataSet reads
 * these to read this detail for a given transaction. The category and group accessors keep no
 * fields of their own: they pass through to Pcg's IOBGCAT and IOBGNUM.
 */
package ru.dorrara.bicomp.table;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.db.entity.ProxyColumns;

/**
 * The category and group pairs of a transaction ({@code GTR}) with their names.
 */
@Entity(name = "ru.dorrara.bicomp.table.PCatGrGtr")
@Table(name = "GTR")
@NamedNativeQuery(name = "ru.dorrara.bicomp.table.PCatGrGtr",
        query = "SELECT g.IGTRTRNNUM, g.IGTRTRNANUM, g.IGTRCAT, g.IGTRNUM, COBCNAME, COBGNAME FROM gtr g, obc c, obg n"
                + " WHERE (g.IGTRCAT = c.iobcnum AND g.IGTRCAT = n.iobgcat AND g.IGTRNUM = n.iobgnum)"
                + " ORDER BY g.IGTRCAT, g.IGTRNUM")
@PrimaryKeyJoinColumns({
        // Two join columns, so linkDataSet takes its two-key path, pairing each detail column with
        // the master column it references.
        @PrimaryKeyJoinColumn(name = "IGTRTRNNUM", referencedColumnName = "ITRNNUM"),
        @PrimaryKeyJoinColumn(name = "IGTRTRNANUM", referencedColumnName = "ITRNANUM")})
public class PCatGrGtr extends Pcg {

    private static final long serialVersionUID = 1L;

    private Long IGTRTRNNUM;
    private Long IGTRTRNANUM;

    /** The transaction's number. */
    @Id
    @Column(name = "IGTRTRNNUM")
    public Long getIGTRTRNNUM() { return IGTRTRNNUM; }
    public void setIGTRTRNNUM(Long val) { this.IGTRTRNNUM = val; }

    /** The transaction's sub-number. */
    @Id
    @Column(name = "IGTRTRNANUM")
    public Long getIGTRTRNANUM() { return IGTRTRNANUM; }
    public void setIGTRTRNANUM(Long val) { this.IGTRTRNANUM = val; }

    /** The category, kept as the pair's {@code IOBGCAT}. */
    @Id
    @Column(name = "IGTRCAT", length = 3)
    @ProxyColumns(columnNames = "IOBGCAT")
    public Long getIGTRCAT() { return getIOBGCAT(); }
    // Writing the category writes Pcg's IOBGCAT, the property JInvTableCatGr's category column
    // shows.
    public void setIGTRCAT(Long val) { setIOBGCAT(val); }

    /** The group, kept as the pair's {@code IOBGNUM}. */
    @Id
    @Column(name = "IGTRNUM", length = 5)
    @ProxyColumns(columnNames = "IOBGNUM")
    public Long getIGTRNUM() { return getIOBGNUM(); }
    public void setIGTRNUM(Long val) { setIOBGNUM(val); }
}
