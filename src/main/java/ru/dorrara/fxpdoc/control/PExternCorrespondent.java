/*
 * Extends PAbstractCorrespondent with the bank details of an external correspondent: a code of up
 * to 10 characters, a non-null 9-character key, a 20-character correspondent account, the bank
 * name, the town and a one-character value.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PExternCorrespondent extends PAbstractCorrespondent
{
    private static final long serialVersionUID = 1L;

    private String SbCode;
    private String Mfo;
    private String CorAcc;
    private String BankName;
    private String Town;
    private String DWay;

    @Column(name = "SbCode", length = 10)
    public String getSbCode()
    {
        return SbCode;
    }

    public void setSbCode(String SbCode)
    {
        this.SbCode = SbCode;
    }

    /**
     * This value is the only key declared here, and it must be present.
     */
    @Id
    @Column(name = "Mfo", length = 9, nullable = false)
    public String getMfo()
    {
        return Mfo;
    }

    public void setMfo(String Mfo)
    {
        this.Mfo = Mfo;
    }

    @Column(name = "CorAcc", length = 20)
    public String getCorAcc()
    {
        return CorAcc;
    }

    public void setCorAcc(String CorAcc)
    {
        this.CorAcc = CorAcc;
    }

    /**
     * No length is given here or for Town, so the persistence provider's default string length
     * applies.
     */
    @Column(name = "BankName")
    public String getBankName()
    {
        return BankName;
    }

    public void setBankName(String BankName)
    {
        this.BankName = BankName;
    }

    @Column(name = "Town")
    public String getTown()
    {
        return Town;
    }

    public void setTown(String Town)
    {
        this.Town = Town;
    }

    @Column(name = "DWay", length = 1)
    public String getDWay()
    {
        return DWay;
    }

    public void setDWay(String DWay)
    {
        this.DWay = DWay;
    }    
}
