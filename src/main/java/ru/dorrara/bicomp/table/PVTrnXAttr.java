/*
 * Maps the V_TRN_ATTR view: a PTrnAttr (type, name, value) keyed by the transaction's number and
 * sub-number. Its join columns match INUM and IANUM to a master row's ITRNNUM and ITRNANUM. This
 * lets DataLinkUtil.linkDataSet read the attributes of one transaction.
 */
package ru.dorrara.bicomp.table;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;

/**
 * The attributes of a transaction ({@code V_TRN_ATTR}), by the transaction's number and
 * sub-number.
 */
@Entity(name = "ru.dorrara.bicomp.table.PVTrnXAttr")
@Table(name = "V_TRN_ATTR")
@PrimaryKeyJoinColumns({
        // linkDataSet pairs these columns in the order they are listed.
        @PrimaryKeyJoinColumn(name = "INUM", referencedColumnName = "ITRNNUM"),
        @PrimaryKeyJoinColumn(name = "IANUM", referencedColumnName = "ITRNANUM")})
public class PVTrnXAttr extends PTrnAttr {

    private static final long serialVersionUID = 1L;

    private Long INUM;
    private Long IANUM;

    /** The transaction's number. */
    @Id
    @Column(name = "INUM")
    public Long getINUM() { return INUM; }
    public void setINUM(Long val) { this.INUM = val; }

    /** The transaction's sub-number. */
    @Id
    @Column(name = "IANUM")
    public Long getIANUM() { return IANUM; }
    public void setIANUM(Long val) { this.IANUM = val; }
}
