/*
 * Maps rows of table TRN_MF that carry a two-part key of ITRNNUM and ITRNANUM plus a type column.
 * Through the ID2Markable base, the object can be marked by that key pair. The MarkColumns
 * annotation names the same two columns that getMarkLongID1 and getMarkLongID2 return.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.ID2Markable;
import ru.dorrara.dataset.mark.MarkColumns;

@Table(name = "TRN_MF")
@MarkColumns(columns = {"ITRNNUM", "ITRNANUM"})
public class PPrintTrn extends ID2Markable implements Serializable{
    private static final long serialVersionUID = 1L;

    // All three values are Long wrappers and stay null until set, although their columns are
    // declared not nullable.
    private Long ITRNNUM;
    private Long ITRNANUM;
    private Long ITRNTYPE;
    
    /* --- Constructors --- */
    
    public PPrintTrn() {
    }
    /* --- Accessors --- */

    @Id
    @Column(name = "ITRNNUM", nullable = false, length = 12)
    public Long getITRNNUM() {
        return ITRNNUM;
    }
    public void setITRNNUM(Long val) {
        ITRNNUM = val;
    }
    
    // A second Id makes the key composite; both parts are needed to identify one row.
    @Id
    @Column(name = "ITRNANUM", nullable = false, length = 12)
    public Long getITRNANUM() {
        return ITRNANUM;
    }
    public void setITRNANUM(Long val) {
        ITRNANUM = val;
    }
    
    @Column(name = "ITRNTYPE", nullable = false, length = 3)
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }
    public void setITRNTYPE(Long val) {
        ITRNTYPE = val;
    }
    
    // Transient keeps the marking ids out of the column mapping; they only re-read the two key
    // properties. Changing a key therefore changes the mark key as well.
    @Transient
    @Override
    public Long getMarkLongID1() {
        return getITRNNUM();
    }

    @Transient
    @Override
    public Long getMarkLongID2() {
        return getITRNANUM();
    }

}
