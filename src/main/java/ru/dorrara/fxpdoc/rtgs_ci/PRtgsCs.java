/*
 * JPA entity for the RTGS_CS table, keyed by CUNIQUENUM alone. Each row carries a required mode
 * code and begin date, an optional end date, required BIC and CUIS codes, and optional account,
 * reason and annotation columns. Here CUIS is a plain column, so many rows may share one CUIS.
 * Like the other entities in this package, it has only plain accessors and leaves all checks to
 * the mapping and the database.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.rtgs_ci.PRtgsCs")
@Table(name = "RTGS_CS")
public class PRtgsCs implements Serializable {
    
    private String CUNIQUENUM;
    private Long IOPERATINGMODECODE;
    private LocalDate DBEGINDATE;
    private LocalDate DENDDATE;
    private String CBIC;
    private String CUIS;
    private String CACC;
    private Long ISTOPPAGEREASON;
    private String CANNOTATION;
    
    
    /**
     * Unique number of up to 25 characters, and the only key column.
     */
    @Id 
    @Column(name = "CUNIQUENUM", nullable = false, length = 25)
    public  String getCUNIQUENUM(){
        return CUNIQUENUM;
    }
    public void setCUNIQUENUM(String val){
        CUNIQUENUM = val;
    }
    
    @Column(name = "IOPERATINGMODECODE", nullable = false, length = 38)
    public Long getIOPERATINGMODECODE() {
        return IOPERATINGMODECODE;
    }
    public void setIOPERATINGMODECODE(Long val) {
        IOPERATINGMODECODE = val;
    }

    @Column(name="DBEGINDATE", nullable = false)
    public LocalDate getDBEGINDATE() {
        return DBEGINDATE;
    }
    public void setDBEGINDATE(LocalDate val) {
        this.DBEGINDATE =  val;
    }
    
    /**
     * Optional end of the period begun by DBEGINDATE. This class does not check its order against
     * the begin date.
     */
    @Column(name="DENDDATE")
    public LocalDate getDENDDATE() {
        return DENDDATE;
    }
    public void setDENDDATE(LocalDate val) {
        DENDDATE = val;
    }

    @Column(name = "CBIC", nullable = false, length = 9)
    public String getCBIC() {
        return CBIC;
    }
    public void setCBIC(String val) {
        CBIC = val;
    }

    @Column(name = "CUIS", nullable = false, length = 10)
    public String getCUIS() {
        return CUIS;
    }
    public void setCUIS(String val) {
        CUIS = val;
    }

    /**
     * Optional account of up to 20 characters, the same width as CACC in PRtgsAcc.
     */
    @Column(name = "CACC", length = 20)
    public String getCACC() {
        return CACC;
    }
    public void setCACC(String val) {
        CACC = val;
    }

    @Column(name = "ISTOPPAGEREASON", length = 38)
    public Long getISTOPPAGEREASON() {
        return ISTOPPAGEREASON;
    }
    public void setISTOPPAGEREASON(Long val) {
        ISTOPPAGEREASON = val;
    }

    @Column(name = "CANNOTATION", length = 300)
    public String getCANNOTATION() {
        return CANNOTATION;
    }
    public void setCANNOTATION(String val) {
        CANNOTATION = val;
    }
}
