/*
 * Maps rows of the GTC table, read by a named native query that joins GTC with OBC and OBG. The
 * query returns the transaction number, transaction asset number, category, group number, category
 * name and group name, ordered by category and then group number. Only the two transaction-key
 * fields are stored in this class. Category and group number go through the inherited
 * IOBGCAT/IOBGNUM accessors, so the GTC-named and OBG-named properties always hold the same value.
 * Four getters carry @Id, forming a four-part composite key.
 */
package ru.dorrara.fxpdoc.document;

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
 * Группы категорий
 */
@Entity (name = "ru.dorrara.fxpdoc.document.PCatGrGtc")
@Table(name = "GTC")
@NamedNativeQuery (
        name = "ru.dorrara.fxpdoc.document.PCatGrGtc",
        query = "SELECT g.IGTCTRCNUM, g.IGTCTRCANUM, IGTCCAT, IGTCNUM, COBCNAME, COBGNAME " +
                "from gtc g, obc c, obg n " +
                "where (g.IGTCCAT = c.iobcnum and g.IGTCCAT = n.iobgcat and g.IGTCNUM = n.iobgnum) " +
                        "order by g.IGTCCAT, g.IGTCNUM")
@PrimaryKeyJoinColumns ( {
        // Links the two transaction columns of GTC to ITRCNUM and ITRCANUM of the referenced
        // table.
        @PrimaryKeyJoinColumn (name = "IGTCTRCNUM", referencedColumnName = "ITRCNUM"),
        @PrimaryKeyJoinColumn (name = "IGTCTRCANUM", referencedColumnName = "ITRCANUM")})
public class PCatGrGtc extends Pcg{

    private static final long serialVersionUID = 1L;

    private Long IGTCTRCNUM;// Номер транзакции в карточке
    private Long IGTCTRCANUM;// Номер актива транзакции в карточке
    
    @Id
    @Column(name = "IGTCTRCNUM")
    public Long getIGTCTRCNUM() {
        return IGTCTRCNUM;
    }
    public void setIGTCTRCNUM(Long IGTCTRCNUM) {
        this.IGTCTRCNUM = IGTCTRCNUM;
    }
    
    @Id
    @Column(name = "IGTCTRCANUM")
    public Long getIGTCTRCANUM() {
        return IGTCTRCANUM;
    }
    public void setIGTCTRCANUM(Long IGTCTRCANUM) {
        this.IGTCTRCANUM = IGTCTRCANUM;
    }
    // IGTCCAT has no field of its own. Setting it calls setIOBGCAT and reading it calls
    // getIOBGCAT, so both names change together.
    @Id
    @Column (name = "IGTCCAT", length = 3)
    @ProxyColumns(columnNames = "IOBGCAT")
    public Long getIGTCCAT() {
        return this.getIOBGCAT();
    }
    public void setIGTCCAT(Long category) {
        this.setIOBGCAT(category);
    }
    // Same delegation for the group number, through getIOBGNUM/setIOBGNUM.
    @Id
    @Column (name = "IGTCNUM", length = 5)
    @ProxyColumns(columnNames = "IOBGNUM")
    public Long getIGTCNUM() {
        return getIOBGNUM();
    }
    public void setIGTCNUM(Long num) {
        setIOBGNUM(num);
    }
}
