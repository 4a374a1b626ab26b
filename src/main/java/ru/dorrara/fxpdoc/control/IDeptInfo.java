/*
 * Lets any implementer expose a fixed set of string columns through annotated default getters and
 * setters. All of them route through two abstract methods that read and write by column name, so
 * the implementer decides where values are stored. DEPTINFO_FIELDS lists the names that the
 * emptiness checks walk. toDeptInfoRecord copies the values into a PDeptInfoRecord and adds a
 * flag.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.bicomp.util.PojoUtil;

public interface IDeptInfo
{
    final static String CCREATSTATUS = "CCREATSTATUS";
    final static String CBUDCODE = "CBUDCODE";
    final static String COKATOCODE = "COKATOCODE";
    final static String CNALPURP = "CNALPURP";
    final static String CNALPERIOD = "CNALPERIOD";
    final static String CNALDOCNUM = "CNALDOCNUM";
    final static String CNALDOCDATE = "CNALDOCDATE";
    final static String CNALTYPE = "CNALTYPE";
    final static String CDOCINDEX = "CDOCINDEX";
    
    <T> T getDeptInfoColumn(String name);

    void setDeptInfoColumn(String name, Object value);
    
    @Column(name = CCREATSTATUS, length = 2)
    default String getCCREATSTATUS()
    {
        return getDeptInfoColumn(CCREATSTATUS);
    }
    default void setCCREATSTATUS(String val)
    {
        setDeptInfoColumn(CCREATSTATUS, val);
    }

    @Column(name = CBUDCODE, length = 20)
    default String getCBUDCODE()
    {
        return getDeptInfoColumn(CBUDCODE);
    }
    default void setCBUDCODE(String val)
    {
        setDeptInfoColumn(CBUDCODE, val);
    }
    
    @Column(name = COKATOCODE, length = 11)
    default String getCOKATOCODE()
    {
        return getDeptInfoColumn(COKATOCODE);
    }
    default void setCOKATOCODE(String val)
    {
        setDeptInfoColumn(COKATOCODE, val);
    }

    @Column(name = CNALPURP, length = 2)
    default String getCNALPURP()
    {
        return getDeptInfoColumn(CNALPURP);
    }
    default void setCNALPURP(String val)
    {
        setDeptInfoColumn(CNALPURP, val);
    }

    @Column(name = CNALPERIOD, length = 10)
    default String getCNALPERIOD()
    {
        return getDeptInfoColumn(CNALPERIOD);
    }
    default void setCNALPERIOD(String val)
    {
        setDeptInfoColumn(CNALPERIOD, val);
    }
    
    @Column(name = CNALDOCNUM, length = 15)
    default String getCNALDOCNUM()
    {
        return getDeptInfoColumn(CNALDOCNUM);
    }
    default void setCNALDOCNUM(String val)
    {
        setDeptInfoColumn(CNALDOCNUM, val);
    }
    
    @Column(name = CNALDOCDATE, length = 10)
    default String getCNALDOCDATE()
    {
        return getDeptInfoColumn(CNALDOCDATE);
    }
    default void setCNALDOCDATE(String val)
    {
        setDeptInfoColumn(CNALDOCDATE, val);
    }

    @Column(name = CNALTYPE, length = 2)
    default String getCNALTYPE()
    {
        return getDeptInfoColumn(CNALTYPE);
    }
    default void setCNALTYPE(String val)
    {
        setDeptInfoColumn(CNALTYPE, val);
    }

    @Column(name = CDOCINDEX, length = 25)
    default String getCDOCINDEX()
    {
        return getDeptInfoColumn(CDOCINDEX);
    }
    default void setCDOCINDEX(String val)
    {
        setDeptInfoColumn(CDOCINDEX, val);
    }
    
    /**
     * CDOCINDEX is ignored here: a value with only CDOCINDEX set still counts as empty.
     */
    @Transient
    default boolean isDeptInfoEmpty()
    {
        for(String key : DEPTINFO_FIELDS)
        {
            if(!CDOCINDEX.equals(key) && getDeptInfoColumn(key) != null)
                return false;
        }
        
        return true;
    }
    
    @Transient
    default boolean isDeptInfoPresent()
    {
        // A CCREATSTATUS of "0" marks the info as absent even when other columns hold values.
        if("0".equals(getDeptInfoColumn(CCREATSTATUS)))
            return false;
        
        return !isDeptInfoEmpty();
    }

    public static PDeptInfoRecord toDeptInfoRecord(final IDeptInfo di, final String nalFlag) 
    {
        // Returns null for a null source or when every column, CDOCINDEX included, is null; a
        // source with only CDOCINDEX set still produces a record.
        if (di == null || (di.isDeptInfoEmpty() && di.getCDOCINDEX() == null)) 
            return null;

        PDeptInfoRecord p = new PDeptInfoRecord();

        PojoUtil.copyTo(di, p, (String[]) null);
        // CNALFLAG is not one of the interface's columns, so it comes only from the nalFlag
        // argument.
        p.setCNALFLAG(nalFlag);

        return p;
    }
    
    /**
     * A new column must be added here to count in isDeptInfoEmpty; being an interface field, this
     * array is public, static and final.
     */
    String[] DEPTINFO_FIELDS = {IDeptInfo.CCREATSTATUS, IDeptInfo.CBUDCODE, 
        IDeptInfo.COKATOCODE, 
        IDeptInfo.CNALPURP, 
        IDeptInfo.CNALPERIOD, 
        IDeptInfo.CNALDOCNUM, 
        IDeptInfo.CNALDOCDATE, 
        IDeptInfo.CNALTYPE, 
        IDeptInfo.CDOCINDEX};
}
