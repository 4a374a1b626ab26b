/*
 * Maps document types as id and description pairs; the named native query reads every row of
 * DP_DOCTYPE, ordered by IDTYPE.
 */
package ru.dorrara.fxpdoc.dp_doc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.document.PDpDocType")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.document.PDpDocType",
        query = "SELECT IDTYPE, CDESCRIPTION FROM DP_DOCTYPE ORDER BY IDTYPE")
public class PDpDocType implements Serializable
{
    private static final long serialVersionUID = 1L;

    // <editor-fold defaultstate="collapsed" desc="Свойства">
    private Long IDTYPE;
    /**
     * IDTYPE is the only key and is declared not nullable.
     */
    @Id
    @Column(name = "IDTYPE", nullable = false, length = 38)
    public Long getIDTYPE(){ return this.IDTYPE; }
    public void setIDTYPE(Long value){ this.IDTYPE = value; }

    private String CDESCRIPTION;
    /**
     * The description may be null and is limited to 250 characters.
     */
    @Column(name = "CDESCRIPTION", length = 250)
    public String getCDESCRIPTION(){ return this.CDESCRIPTION; }
    public void setCDESCRIPTION(String value){ this.CDESCRIPTION = value; }

    //</editor-fold>
}
