/*
 * Maps rows of DP_GTR, each linking a document to a category and group number, onto the Pcg base
 * type, so the pair is kept in the base fields IOBGCAT and IOBGNUM. The named native query joins
 * DP_GTR with obc and obg to add the category and group names, and orders rows by category, then
 * number.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.db.entity.ProxyColumns;

@Entity(name = "ru.dorrara.fxpdoc.dp_doc.PCatGrDpGtr")
@NamedNativeQuery(name = "ru.dorrara.bicomp.table.PCatGrGtr",
        query = "SELECT g.IDDOC, g.ICAT, g.INUM, COBCNAME, COBGNAME from dp_gtr g, obc c, obg n" +
                " where (g.ICAT = c.iobcnum and g.ICAT = n.iobgcat and g.INUM = n.iobgnum)" +
                " order by g.ICAT, g.INUM")
@Table(name = "DP_GTR")
@PrimaryKeyJoinColumn(name = "IDDOC", referencedColumnName = "ID")
public class PCatGrDpGtr extends Pcg implements Serializable
{
    private static final long serialVersionUID = 1L;
   // -- Свойства

    private Long   IDDOC;
    @Id
    @Column(name="IDDOC")
    public Long getIDDOC(){ return this.IDDOC; }
    public void setIDDOC(Long value){ this.IDDOC = value; }

    // Категория хранится в поле IOBGCAT базового класса
    @Id
    @Column(name="ICAT", length=3)
    @ProxyColumns(columnNames = {"IOBGCAT"})
    public Long getICAT(){ return getIOBGCAT(); }
    /**
     * Writes through to the base field, so getIOBGCAT and getICAT always return the same value.
     */
    public void setICAT(Long value){ setIOBGCAT(value); }


    // Номер группы хранится в поле IOBGNUM базового класса
    @Id
    @Column(name="INUM", length=5)
    @ProxyColumns(columnNames = {"IOBGNUM"})
    public Long getINUM(){ return getIOBGNUM(); }
    public void setINUM(Long value){ setIOBGNUM(value); }

}
