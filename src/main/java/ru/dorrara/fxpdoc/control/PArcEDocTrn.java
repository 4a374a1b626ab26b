/*
 * Maps rows of table ARC_V_EDOC_TRN to a serializable entity through JPA property access, with the
 * annotations placed on the getters. Three getters carry @Id, so a row is identified by I_TRNNUM,
 * I_TRNANUM and REQED_SIGN_LEVELS together. The remaining properties hold the current signature
 * levels and a file name and image directory, each limited to 32 characters.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity (name = "ru.dorrara.fxpdoc.control.PArcEDocTrn")
@Table (name="ARC_V_EDOC_TRN")
public class PArcEDocTrn implements Serializable
{
    private String I_TRNNUM;
    private String I_TRNANUM;
    private String REQED_SIGN_LEVELS;
    private String CUR_SIGN_LEVELS;
    private String CEDOCHFILENAME;
    private String CEDOCIMAGEDIR;    
    
    @Id    
    @Column(name = "I_TRNNUM", length = 32)
    public String getI_TRNNUM()
    {
        return I_TRNNUM;
    }

    public void setI_TRNNUM(String val)
    {
        I_TRNNUM=val;
    }

    @Id
    @Column(name = "I_TRNANUM", length = 32)
    public String getI_TRNANUM()
    {
        return I_TRNANUM;
    }

    public void setI_TRNANUM(String val)
    {
        I_TRNANUM=val;
    }

    // This getter is the third @Id and is non-null, so changing the required levels changes the
    // row's identity rather than updating it in place.
    @Id    
    @Column(name = "REQED_SIGN_LEVELS", nullable = false, length = 8)
    public String getREQED_SIGN_LEVELS()
    {
        return REQED_SIGN_LEVELS;
    }

    public void setREQED_SIGN_LEVELS(String val)
    {
        REQED_SIGN_LEVELS=val;
    }

    // Not part of the key, so the current level can change on an existing row; the column is
    // non-null and holds at most 8 characters.
    @Column(name = "CUR_SIGN_LEVELS", nullable = false, length = 8)
    public String getCUR_SIGN_LEVELS()
    {
        return CUR_SIGN_LEVELS;
    }

    public void setCUR_SIGN_LEVELS(String val)
    {
        CUR_SIGN_LEVELS=val;
    }

    @Column(name = "CEDOCHFILENAME", length = 32)
    public String getCEDOCHFILENAME()
    {
        return CEDOCHFILENAME;
    }

    public void setCEDOCHFILENAME(String val)
    {
        CEDOCHFILENAME=val;
    }

    @Column(name = "CEDOCIMAGEDIR", length = 32)
    public String getCEDOCIMAGEDIR()
    {
        return CEDOCIMAGEDIR;
    }

    public void setCEDOCIMAGEDIR(String val)
    {
        CEDOCIMAGEDIR=val;
    }    
}
