/*
 * Holds the sending-side fields shared by the stored row and the edit working copy, so
 * PojoUtil.copyTo can move them by property name. It also provides the account-mask test used by
 * both of them and by the edit form's account check.
 */
package ru.dorrara.fxpdoc.sendrest;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.fxpdoc.control.PDeptInfo;

abstract class PDnvSrListDetailsBase extends PDeptInfo
{
    private static final long serialVersionUID = 1L;

    private String CSENDACC;
    private String CSENDCUR;
    private String CDOCPURP;

    @Column(name = "CSENDACC", nullable = false, length = 25)
    public String getCSENDACC()
    {
        return CSENDACC;
    }

    public void setCSENDACC(String val)
    {
        this.CSENDACC = val;
    }

    @Column(name = "CSENDCUR", nullable = false, length = 3)
    public String getCSENDCUR()
    {
        return CSENDCUR;
    }

    public void setCSENDCUR(String val)
    {
        this.CSENDCUR = val;
    }
    
    @Column(name = "CDOCPURP", length = 2000)
    public String getCDOCPURP()
    {
        return CDOCPURP;
    }

    public void setCDOCPURP(String val)
    {
        this.CDOCPURP = val;
    }

    /**
     * Marks the inherited CDOCINDEX as transient for these entities.
     */
    @Override
    @Transient
    @Column(name = "CDOCINDEX")
    public String getCDOCINDEX() 
    {
        return super.getCDOCINDEX();
    }

    /**
     * Example: account "40817%" with a currency gives false, a plain account with a currency gives
     * true, and a missing account or currency gives false.
     */
    @Transient
    public Boolean isPureAccount()
    {
        if (getCSENDACC() != null && 
            getCSENDCUR() != null)
            return !isAccountMask(getCSENDACC());
        return false;
    }
    
    /**
     * A mask is any text containing the SQL LIKE wildcards '%' or '_'; null is never a mask.
     */
    public static boolean isAccountMask(String mask)
    {
        return (mask == null) ? false : (mask.indexOf('%') != -1 || mask.indexOf('_') != -1);
    }
    
}
