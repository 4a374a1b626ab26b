/*
 * Adds a java.sql.Blob holder to the state inherited from PLobData. The getter is @Transient, so
 * JPA skips it despite its @Column name, and the Blob travels only through the setter and getter.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.sql.Blob;

import javax.persistence.Column;
import javax.persistence.Transient;

public class PBlobData extends PLobData implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Blob BlobData;
            
    @Transient        
    @Column(name = "BlobData")
    public Blob getBlobData()
    {
        return BlobData;
    }

    public void setBlobData(Blob val)
    {
        this.BlobData=val;
    }          
}
