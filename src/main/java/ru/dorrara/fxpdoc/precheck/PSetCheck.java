/*
 * Holds the pre-check settings as a bean whose getters carry @Preference keys and default values:
 * the print-success flag, the date type, the account check flag and the recreate flag. The date
 * type is kept as a POperationDateType object but exposed as a plain string through DATE_TYPE,
 * which creates that object on first set. A name-keyed map holds further preference columns by
 * name.
 */
package ru.dorrara.fxpdoc.precheck;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.column.IClosedDate;
import ru.dorrara.bicomp.pref.column.ICurrentDate;
import ru.dorrara.fxpdoc.control.POperationDateType;

@Entity(name = "ru.dorrara.fxpdoc.precheck.PSetCheck")
public class PSetCheck implements IClosedDate, ICurrentDate, Serializable
{
    private static final long serialVersionUID = 1L;
    private String PrintSuccess;
    private POperationDateType DateType;
    
    /**
     * Declared case-sensitive, as is CheckAccPP, while RecreateComm is not.
     */
    @Column(name = "PrintSuccess", length = 1)
    @Preference(dbName = "PRECHECK.BLK_AUTH.Print_Success", defaultValue = "N", caseSensitive = true)
    public String getPrintSuccess()
    {
        return PrintSuccess;
    }

    public void setPrintSuccess(String val)
    {
        this.PrintSuccess = val;
    }
    
    @Id
    @OneToOne
    @Column(name = "DateType")
    public POperationDateType getDateType()
    {
        return DateType;
    }

    public void setDateType( POperationDateType DateType)
    {
        this.DateType = DateType;
    }
    
    @Column(name = "DATE_TYPE")
    @Preference(dbName = "PRECHECK.BLK_AUTH.DATE_TYPE", defaultValue = "REGISTER")
    public String getDATE_TYPE()
    {
        // String view of DateType; null whenever no POperationDateType has been set yet.
        return this.getDateType() != null ? this.getDateType().getDateType() : null;
    }

    public void setDATE_TYPE(String DateType)
    {
        // Lazy creation keeps the setter from failing on a fresh bean; even a null argument
        // creates an empty POperationDateType holding null.
        if (this.getDateType() == null)
            this.setDateType( new POperationDateType());
        this.getDateType().setDateType(DateType);
    }
    
    /**
     * Package-private map shared by getPreferenceColumn and setPreferenceColumn.
     */
    Map<String, Object> map = new HashMap<>();
    
    @SuppressWarnings("unchecked")
    public <T>T getPreferenceColumn(String name)
    {
        // Unchecked cast: T is not verified, so a wrong type fails at the caller's assignment, and
        // an unknown name gives null.
        return (T)map.get(name);
    }

    public <T>void setPreferenceColumn(String name, T val)
    {
        map.put(name, val);
    }

    private String CheckAccPP;
    @Column(name = "CheckAccPP", length = 1)
    @Preference(dbName = "PRECHECK.BLK_AUTH.Check_AccPP", defaultValue = "N", caseSensitive = true)
    public String getCheckAccPP()
    {
        return CheckAccPP;
    }

    public void setCheckAccPP(String val)
    {
        this.CheckAccPP = val;
    }
    
    private String RecreateComm;
    @Column(name = "RecreateComm", length = 1)
    @Preference(dbName = "PRECHECK.BLK_AUTH.RECREATE_COMM", defaultValue = "N")
    public String getRecreateComm()
    {
        return RecreateComm;
    }

    public void setRecreateComm(String val)
    {
        this.RecreateComm = val;
    }
}
