/*
 * Maps the named query that reads the type of one TRN_MF row selected by its two keys, iTrnNum and
 * iTrnANum, bound as the first and second parameters in that order.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

/**
 * Данные по документу <br>
 * FROM TRN_MF
 */
@Entity(name = "ru.dorrara.fxpdoc.kostrep.PTrnCurrent")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.kostrep.PTrnCurrent",
        query = "SELECT iTrnType FROM TRN_MF WHERE iTrnNum = ? AND iTrnANum = ?")
public class PTrnCurrent implements Serializable
{

    private static final long serialVersionUID = 1L;

    private Long ITRNTYPE;

    public PTrnCurrent()
    {
    }

    /**
     * Marked as the key because it is the only column the query returns.
     */
    @Id
    @Column(name = "ITRNTYPE")
    public Long getITRNTYPE()
    {
        return this.ITRNTYPE;
    }

    public void setITRNTYPE(Long val)
    {
        this.ITRNTYPE = val;
    }
}
