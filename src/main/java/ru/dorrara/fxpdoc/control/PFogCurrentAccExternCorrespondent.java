/*
 * Maps two string columns of table FOG_CURRENT_ACC, an account and a code for that account, with
 * the account as the key. Both columns have no length, so provider defaults apply.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table (name = "FOG_CURRENT_ACC")
public class PFogCurrentAccExternCorrespondent implements Serializable
{    

    private static final long serialVersionUID = 1L;

    private String CACCOUNT;
    private String CACCOUNTCBRBIC;

    // The account alone identifies a row.
    @Id
    @Column(name = "CACCOUNT")
    public String getCACCOUNT() 
    {
        return CACCOUNT;
    }
    
    public void setCACCOUNT(String CACCOUNT)
    {
        this.CACCOUNT = CACCOUNT;
    }

    @Column(name = "CACCOUNTCBRBIC")
    public String getCACCOUNTCBRBIC() {
        return CACCOUNTCBRBIC;
    }
    
    public void setCACCOUNTCBRBIC(String CACCOUNTCBRBIC)
    {
        this.CACCOUNTCBRBIC = CACCOUNTCBRBIC;
    }

}
