/*
 * In-memory working copy used by the details edit form. Besides the shared sending fields, it
 * holds the EXTBANK_DOC flag and two correspondent objects. createFXEntity fills only the one that
 * matches the flag.
 */
package ru.dorrara.fxpdoc.sendrest;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import ru.dorrara.fxpdoc.control.IDeptInfo;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;

@Entity
public class PDnvSrListDetailsEntity extends PDnvSrListDetailsBase implements IDeptInfo
{
    private static final long serialVersionUID = 1L;

    /**
     * True means an external bank and the use of Corr; false means the use of Recip.
     */
    private Boolean EXTBANK_DOC;
    private PInternCorrespondent Recip;
    private PExternCorrespondent Corr;

    @Id
    public Boolean isEXTBANK_DOC()
    {
        return EXTBANK_DOC;
    }

    public void setEXTBANK_DOC(Boolean val)
    {
        this.EXTBANK_DOC = val;
    }

    /**
     * Set when EXTBANK_DOC starts false; otherwise null until the recipient editor fills it.
     */
    @OneToOne
    @Column(name = "Recip")
    public PInternCorrespondent getRecip()
    {
        return Recip;
    }

    public void setRecip(PInternCorrespondent Recip)
    {
        this.Recip = Recip;
    }

    /**
     * Holds the bank code and delivery way copied back into CRECMFO8 and CDWAY on commit.
     */
    @OneToOne
    @Column(name = "Corr")
    public PExternCorrespondent getCorr()
    {
        return Corr;
    }

    public void setCorr(PExternCorrespondent Corr)
    {
        this.Corr = Corr;
    }
    
}
