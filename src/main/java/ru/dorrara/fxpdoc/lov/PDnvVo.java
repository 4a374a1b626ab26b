/*
 * Entity for DNV_VO rows read through a named native query sorted by code; each row holds a code
 * of up to two characters and its description. PDocLov.forVo builds a list over it and binds the
 * description to a given control.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.lov.PDnvVo")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.lov.PDnvVo",
        query = "select CCODE, CDESCRIPTION from DNV_VO order by CCODE")
public class PDnvVo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String CCODE;
    private String CDESCRIPTION;

    public PDnvVo() {
        super();
    }


    /**
     * The code is the identifier and the sort key of the query.
     */
    @Id
    @Column(name = "CCODE", nullable = false, length = 2)
    public String getCCODE() {
        return CCODE;
    }

    public void setCCODE(String val) {
        this.CCODE = val;
    }


    @Column(name = "CDESCRIPTION", length = 256)
    public String getCDESCRIPTION() {
        return CDESCRIPTION;
    }

    public void setCDESCRIPTION(String val) {
        this.CDESCRIPTION = val;
    }
}
