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
 * The category and group pairs of an account ({@code GAC_MF}) with their names, linked to the
 * account by its number and currency (the number holds the branch's code).
 */
@Entity(name = "ru.dorrara.bicomp.table.PCatGrGacMf")
@Table(name = "GAC_MF")
@NamedNativeQuery(name = "ru.dorrara.bicomp.table.PCatGrGacMf",
        query = "SELECT g.CGACACC, g.CGACCUR, g.IDSMR, g.IGACCAT, g.IGACNUM, COBCNAME, COBGNAME FROM gac_mf g, obc c, obg n"
                + " WHERE (g.IGACCAT = c.iobcnum AND g.IGACCAT = n.iobgcat AND g.IGACNUM = n.iobgnum)"
                + " ORDER BY g.IGACCAT, g.IGACNUM")
@PrimaryKeyJoinColumns({
        // The link to the account: CGACACC and CGACCUR equal the master row's CACCACC and CACCCUR,
        // in this order. The query joins obc and obg on category and group, so a pair without a
        // name row is not shown. Rows come by category, then group.
        @PrimaryKeyJoinColumn(name = "CGACACC", referencedColumnName = "CACCACC"),
        @PrimaryKeyJoinColumn(name = "CGACCUR", referencedColumnName = "CACCCUR")})
public class PCatGrGacMf extends Pcg {

    private static final long serialVersionUID = 1L;

    private String CGACACC;
    private String CGACCUR;
    // Part of the key but not of the link, which uses only the number and the currency.
    private String IDSMR;

    /** The account's number. */
    @Id
    @Column(name = "CGACACC", length = 25)
    public String getCGACACC() { return CGACACC; }
    public void setCGACACC(String val) { this.CGACACC = val; }

    /** The account's currency. */
    @Id
    @Column(name = "CGACCUR", length = 3)
    public String getCGACCUR() { return CGACCUR; }
    public void setCGACCUR(String val) { this.CGACCUR = val; }

    /** The branch that keeps the account. */
    @Id
    @Column(name = "IDSMR", length = 3)
    public String getIDSMR() { return IDSMR; }
    public void setIDSMR(String val) { this.IDSMR = val; }

    /** The category, kept as the pair's {@code IOBGCAT}. */
    @Id
    @Column(name = "IGACCAT", length = 3)
    @ProxyColumns(columnNames = "IOBGCAT")
    public Long getIGACCAT() { return getIOBGCAT(); }
    // The category has no field of its own. It lives in the pair's IOBGCAT, which is the property
    // the detail table's IOBGCAT column shows.
    public void setIGACCAT(Long val) { setIOBGCAT(val); }

    /** The group, kept as the pair's {@code IOBGNUM}. */
    @Id
    @Column(name = "IGACNUM", length = 5)
    @ProxyColumns(columnNames = "IOBGNUM")
    public Long getIGACNUM() { return getIOBGNUM(); }
    // The group lives in the pair's IOBGNUM, the property of the table's IOBGNUM column.
    public void setIGACNUM(Long val) { setIOBGNUM(val); }
}
