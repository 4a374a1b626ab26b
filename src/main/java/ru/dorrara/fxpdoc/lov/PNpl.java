/*
 * Entity holding a single name column from NPL. Its named native query keeps rows with no owner or
 * owned by the current database USER and sorts them by name, which is also the identifier.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.lov.PNpl")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.lov.PNpl",
        query = "select CNPLNAME from npl where (cNplUser IS NULL OR cNplUser=USER) order by cNplName")
public class PNpl implements Serializable {

    private static final long serialVersionUID = 1L;
    private String CNPLNAME;

    public PNpl() {
        super();
    }

    @Id
    @Column(name = "CNPLNAME", length = 2000)
    public String getCNPLNAME() {
        return CNPLNAME;
    }

    public void setCNPLNAME(String val) {
        this.CNPLNAME = val;
    }

}
