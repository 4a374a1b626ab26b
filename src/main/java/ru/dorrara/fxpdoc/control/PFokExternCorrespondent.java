/*
 * Maps table FOK through JPA, where a row is identified by the combination of CFOKMFO8, CFOKACC
 * and CFOKINN. These three are both the @Id getters and a unique constraint. Two named native
 * queries return rows in this shape: one looks up a row by all three key values, and one lists
 * FOG_ROSKAZNA entries joined to any matching FOK rows.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * The entity name is the fully qualified class name, which keeps it distinct from other entities
 * with the same short name.
 */
@Entity (name = "ru.dorrara.fxpdoc.control.PFokExternCorrespondent")
@Table (name="FOK", uniqueConstraints={@UniqueConstraint(columnNames={"CFOKMFO8", "CFOKACC", "CFOKINN"})})
@NamedNativeQueries(
{
    // The first query binds three positional parameters in the order CFOKMFO8, CFOKACC, CFOKINN.
    // The second aliases CBIC and CACCOUNT to the FOK column names so each row fits this class.
    // Because it is a LEFT JOIN, a FOG_ROSKAZNA entry with no FOK row comes back with null INN,
    // KPP, name, description and disable values. It also returns CUTRA, which no property here
    // holds.
    @NamedNativeQuery(name = "mfo&acc&inn",
                      query = "SELECT CFOKMFO8, CFOKACC, CFOKINN, CFOKKPP, CFOKNAME, CFOKDESCRIP, CFOKDISABLE FROM FOK WHERE CFOKMFO8=? AND CFOKACC=? AND CFOKINN=?"),
    
    @NamedNativeQuery(name = "fok_roskazna",
                      query = "SELECT CBIC AS CFOKMFO8, CUTRA, CACCOUNT AS CFOKACC, CFOKINN, CFOKKPP, CFOKNAME, CFOKDESCRIP, CFOKDISABLE FROM FOG_ROSKAZNA LEFT JOIN FOK ON (CFOKMFO8 = CBIC AND CFOKACC = CACCOUNT)")
})

public class PFokExternCorrespondent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CFOKMFO8;
    private String CFOKACC;
    private String CFOKINN;
    private String CFOKKPP;
    private String CFOKNAME;
    private String CFOKDESCRIP;
    private String CFOKDISABLE;
    
    // The only key part declared non-null. CFOKACC and CFOKINN are also @Id but carry no nullable
    // flag.
    @Id
    @Column(name = "CFOKMFO8", nullable = false, length = 9)
    public String getCFOKMFO8()
    {
        return CFOKMFO8;
    }

    public void setCFOKMFO8(String val)
    {
        CFOKMFO8=val;
    }

    @Id
    @Column(name = "CFOKACC", length = 25)
    public String getCFOKACC()
    {
        return CFOKACC;
    }

    public void setCFOKACC(String val)
    {
        CFOKACC=val;
    }

    @Column(name = "CFOKKPP", length = 9)
    public String getCFOKKPP()
    {
        return CFOKKPP;
    }

    public void setCFOKKPP(String val)
    {
        CFOKKPP=val;
    }

    @Id
    @Column(name = "CFOKINN", length = 13)
    public String getCFOKINN()
    {
        return CFOKINN;
    }

    public void setCFOKINN(String val)
    {
        CFOKINN=val;
    }

    @Column(name = "CFOKNAME", length = 256)
    public String getCFOKNAME()
    {
        return CFOKNAME;
    }

    public void setCFOKNAME(String val)
    {
        CFOKNAME=val;
    }

    // A one-character flag that may be null.
    @Column(name = "CFOKDISABLE", nullable = true, length = 1)
    public String getCFOKDISABLE()
    {
        return CFOKDISABLE;
    }
    
    public void setCFOKDISABLE(String CFOKDISABLE)
    {
        this.CFOKDISABLE = CFOKDISABLE;
    }

    @Column(name = "CFOKDESCRIP", nullable = true, length = 128)
    public String getCFOKDESCRIP()
    {
        return CFOKDESCRIP;
    }
    
    public void setCFOKDESCRIP(String CFOKDESCRIP)
    {
        this.CFOKDESCRIP = CFOKDESCRIP;
    }
}
