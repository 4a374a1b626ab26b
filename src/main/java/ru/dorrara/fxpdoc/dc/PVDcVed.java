/*
 * JPA entity for rows of the V_DC_VED table or view. It maps one row of amounts, dates and a type
 * code to bean properties. Because @Id sits on a getter, JPA reads and writes every mapped value
 * through the getters and setters, not the fields. The only derived value is isDETAIL_PRESENT,
 * which is computed in memory and never stored.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity(name = "ru.dorrara.fxpdoc.dc.PVDcVed")
@Table(name = "V_DC_VED")
public class PVDcVed
        implements Serializable {
    private static final long serialVersionUID = 285887739663L;
    private Long ID;
    private Long IDPARENT;
    private LocalDate DBEGIN;
    private LocalDate DTRAN;
    private Long IDTARGROUP;
    private String COPER;
    private Long NDOC;
    private BigDecimal MSUMM;
    private BigDecimal MOPL;
    

    /**
     * Primary key of the row, and one side of the comparison in isDETAIL_PRESENT.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Long getID() {
        return ID;
    }

    public void setID( Long val ) {
        ID = val;
    }

    /**
     * IDPARENT is the only id column declared nullable, so a loaded row may carry null here.
     */
    @Column(name = "IDPARENT", length = 10)
    public Long getIDPARENT() {
        return IDPARENT;
    }

    public void setIDPARENT( Long val ) {
        IDPARENT = val;
    }

    @Column(name = "DBEGIN", nullable = false)
    public LocalDate getDBEGIN() {
        return DBEGIN;
    }

    public void setDBEGIN( LocalDate val ) {
        DBEGIN = val;
    }

    @Column(name = "DTRAN", nullable = false)
    public LocalDate getDTRAN() {
        return DTRAN;
    }

    public void setDTRAN( LocalDate val ) {
        DTRAN = val;
    }

    @Column(name = "IDTARGROUP", nullable = false, length = 38)
    public Long getIDTARGROUP() {
        return IDTARGROUP;
    }

    public void setIDTARGROUP( Long val ) {
        IDTARGROUP = val;
    }

    @Column(name = "COPER", nullable = false, length = 30)
    public String getCOPER() {
        return COPER;
    }

    public void setCOPER( String val ) {
        COPER = val;
    }

    /**
     * NDOC, MSUMM and MOPL are declared nullable, so callers must expect null amounts and counts.
     */
    @Column(name = "NDOC", length = 0)
    public Long getNDOC() {
        return NDOC;
    }

    public void setNDOC( Long val ) {
        NDOC = val;
    }

    @Column(name = "MSUMM", length = 0)
    public BigDecimal getMSUMM() {
        return MSUMM;
    }

    public void setMSUMM( BigDecimal val ) {
        MSUMM = val;
    }

    @Column(name = "MOPL", length = 0)
    public BigDecimal getMOPL() {
        return MOPL;
    }

    public void setMOPL( BigDecimal val ) {
        MOPL = val;
    }
    
    @Transient
    public Boolean isDETAIL_PRESENT(){
        return ID != null && ID.equals( IDPARENT );
    }
    
}
