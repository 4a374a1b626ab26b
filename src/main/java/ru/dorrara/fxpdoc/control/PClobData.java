/*
 * Wraps a java.sql.Clob and exposes it through ICharacterData by delegating to it. When no Clob is
 * set, the reader is null and the length is 0, so callers can treat a missing Clob as empty text.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Reader;
import java.io.Serializable;
import java.sql.Clob;
import java.sql.SQLException;

import javax.persistence.Column;
import javax.persistence.Transient;

public class PClobData extends PLobData implements ICharacterData, Serializable
{
    private static final long serialVersionUID = 1L;
    private Clob ClobData;
            
    @Transient        
    @Column(name = "ClobData")
    public Clob getClobData()
    {
        return ClobData;
    }

    public void setClobData(Clob val)
    {
        this.ClobData=val;
    }

    @Transient
    @Override
    public Reader getCharacterStream() throws Exception
    {
        if ( ClobData == null ) return null;
        return ClobData.getCharacterStream();
    }

    @Override
    public long length()
    {
        // Reporting 0 for a missing Clob matches the null reader above.
        if ( ClobData == null ) return 0;
        try
        {
            // Clob.length throws the checked SQLException, which this override cannot declare, so
            // the exception is rethrown wrapped in a RuntimeException.
            return ClobData.length();
        }
        catch ( SQLException ex )
        {
            throw new RuntimeException(ex);
        }
    }

}
