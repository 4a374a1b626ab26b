/*
 * Holds a customer's name, document description, series and number, issuing authority and a code
 * of up to 11 characters as a JPA entity. The name is the key, and toString returns it for
 * display.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity (name = "ru.dorrara.fxpdoc.control.PCustomerAttr")
public class PCustomerAttr implements Serializable
{
    private static final long serialVersionUID = 27102017090352L;
    private String Name;
    private String Doc;
    private String DocSerNum;
    private String DocPolice;
    private String Okato;

    // The name alone is the identity, so two customers with the same name resolve to the same
    // entity.
    @Id
    @Column(name = "Name", length = 256)
    public String getName()
    {
        return Name;
    }

    public void setName(String val)
    {
        Name=val;
    }

    @Column(name = "Doc", length = 256)
    public String getDoc()
    {
        return Doc;
    }

    public void setDoc(String val)
    {
        Doc=val;
    }

    @Column(name = "DocSerNum", length = 256)
    public String getDocSerNum()
    {
        return DocSerNum;
    }

    public void setDocSerNum(String val)
    {
        DocSerNum=val;
    }

    @Column(name = "DocPolice", length = 256)
    public String getDocPolice()
    {
        return DocPolice;
    }

    public void setDocPolice(String val)
    {
        DocPolice=val;
    }

    // This code is limited to 11 characters, while every other column here allows 256.
    @Column(name = "Okato", length = 11)
    public String getOkato()
    {
        return Okato;
    }

    public void setOkato(String val)
    {
        Okato=val;
    }

    // Returns the name as it is, so an entity with no name prints as null rather than as an empty
    // string.
    @Override
    public String toString()
    {
        return this.getName();
    }
}
