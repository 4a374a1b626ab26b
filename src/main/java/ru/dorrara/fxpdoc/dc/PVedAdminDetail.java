/*
 * JPA entity for one detail row: an id, two dates, a document number, two amounts and a type code,
 * each exposed through a getter and setter pair. Mapping annotations sit on the getters, so JPA
 * accesses the values through these properties. No @Table is given, and apart from ID no column is
 * declared non-null, so every other property may come back null.
 */
package ru.dorrara.fxpdoc.dc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "ru.dorrara.fxpdoc.dc.PVedAdminDetail")
public class PVedAdminDetail implements Serializable {
        
    private static final long serialVersionUID = 79729295361L;
    
    private Long ID;
    private LocalDate DBEGIN;
    private LocalDate DTRAN;    
    private Long NDOC;
    private BigDecimal MSUMM;
    private BigDecimal MOPL;    
    private String COPER;
    
    
    /**
     * Only ID is declared non-nullable, and it is the key that identifies a row.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Long getID() { return ID; }
    public void setID( Long val ){ ID=val ;}
    
    @Column(name = "DBEGIN")
    public LocalDate getDBEGIN() { return DBEGIN; }
    public void setDBEGIN( LocalDate val ){ DBEGIN=val ;}
    
    @Column(name = "DTRAN")
    public LocalDate getDTRAN() { return DTRAN; }
    public void setDTRAN( LocalDate val ){ DTRAN=val ;}
    
    @Column(name = "NDOC")
    public Long getNDOC() { return NDOC; }
    public void setNDOC( Long val ){ NDOC=val ;}
    
    @Column(name = "MSUMM")
    public BigDecimal getMSUMM() { return MSUMM; }
    public void setMSUMM( BigDecimal val ){ MSUMM=val ;}
    
    @Column(name = "MOPL")
    public BigDecimal getMOPL() { return MOPL; }
    public void setMOPL( BigDecimal val ){ MOPL=val ;}    
    
    /**
     * COPER is the only column here with a declared length, 30, which matches the COPER column in
     * PVDcVed.
     */
    @Column(name = "COPER", length = 30)
    public String getCOPER() { return COPER; }
    public void setCOPER( String COPER ) { this.COPER = COPER; }
    
    
}
