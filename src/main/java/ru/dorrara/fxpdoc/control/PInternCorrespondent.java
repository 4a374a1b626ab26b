/*
 * Extends PAbstractCorrespondent with a currency code that serves as the entity key.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PInternCorrespondent extends PAbstractCorrespondent
{
    private static final long serialVersionUID = 1L;
    private String Cur;

    /**
     * The currency code alone is the identity, and its column has no length, so the provider
     * default applies.
     */
    @Id
    @Column(name = "Cur")
    public String getCur()
    {
        return Cur;
    }

    public void setCur(String Cur)
    {
        this.Cur = Cur;
    }
}
