/*
 * JPA entity for table DNV_SR_LIST_DETAILS, keyed by the database ROWID, with the recipient fields
 * of one row. The sending account, currency and purpose come from the base class. It also adds a
 * transient balance and a debit/credit type derived from it.
 */
package ru.dorrara.fxpdoc.sendrest;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.db.entity.DBReturningValue;
import ru.dorrara.fxpdoc.control.IDeptInfo;

@Entity(name = "ru.dorrara.fxpdoc.uf.PDnvSrListDetails")
@Table(name = "DNV_SR_LIST_DETAILS")
public class PDnvSrListDetails extends PDnvSrListDetailsBase implements IDeptInfo
{
    private static final long serialVersionUID = 6092019162359L;
    

    private Long        ID;
    private String      CRECMFO8; 
    private String      CRECACC; 
    private String      CRECINN; 
    private String      CRECNAME;
    private String      ROWID;
    private String      CRECKPP;
    private String      CDWAY;
    
    private BigDecimal  rest;

    /**
     * Type codes returned by getREST_TYPE.
     */
    public static final String REST_TYPE_DEBET  = "D";
    public static final String REST_TYPE_CREDIT = "C";
    
    @Id
    @Column(name = "ROWID", insertable = false, updatable = false)
    @DBReturningValue
    public String getROWID()
    {
        return ROWID;
    }
    
    public void setROWID(String ROWID)
    {
        this.ROWID = ROWID;
    }
    
    @Column(name = "ID", length = 38)
    public Long getID()
    {
        return ID;
    }

    public void setID(Long val)
    {
        this.ID = val;
    }
    
    @Column(name = "CRECMFO8", length = 9)
    public String getCRECMFO8()
    {
        return CRECMFO8;
    }

    public void setCRECMFO8(String val)
    {
        this.CRECMFO8 = val;
    }
    
    @Column(name = "CRECACC", length = 25)
    public String getCRECACC()
    {
        return CRECACC;
    }

    public void setCRECACC(String val)
    {
        this.CRECACC = val;
    }
    
    @Column(name = "CRECINN", length = 12)
    public String getCRECINN()
    {
        return CRECINN;
    }

    public void setCRECINN(String val)
    {
        this.CRECINN = val;
    }

    @Column(name = "CRECNAME", length = 250)
    public String getCRECNAME()
    {
        return CRECNAME;
    }

    public void setCRECNAME(String val)
    {
        this.CRECNAME = val;
    }

    @Column(name = "CRECKPP", length = 9)
    public String getCRECKPP()
    {
        return CRECKPP;
    }

    public void setCRECKPP(String CRECKPP)
    {
        this.CRECKPP = CRECKPP;
    }

    @Column(name = "CDWAY", length = 1)
    public String getCDWAY()
    {
        return CDWAY;
    }

    public void setCDWAY(String CDWAY)
    {
        this.CDWAY = CDWAY;
    }
    
//-Transient//    
    @Transient
    boolean isInterBank()
    {
        // True when the row has no bank code, which the edit form treats as a recipient inside the
        // bank.
        return getCRECMFO8() == null;
    }

    @Transient
    @Column(name = "REST")
    public BigDecimal getRest()
    {
        return rest;
    }

    public void setRest(BigDecimal rest)
    {
        this.rest = rest;
    }

    @Transient
    public String getREST_TYPE()
    {
        // Example: rest -5 gives "D", 12.5 gives "C", and both 0 and null give null.
        if (getRest() == null) return null;
        int cmp = getRest().compareTo(BigDecimal.ZERO);
        if (cmp == 0) return null;
        return cmp < 0 ? REST_TYPE_DEBET : REST_TYPE_CREDIT;
    }
    
}
