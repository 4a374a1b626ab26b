/*
 * Entity for PRI rows read in ascending priority order, each a numeric priority and its text
 * label. PDocLov.forPriority builds the list over it and binds CPRIDENOM to the given control.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.lov.PPri")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.lov.PPri",
        query = "select IPRIPRIORITY, CPRIDENOM from PRI order by IPRIPRIORITY")
public class PPri implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long IPRIPRIORITY;
    private String CPRIDENOM;

    public PPri() {
        super();
    }


    /**
     * The priority number is both the identifier and the sort key of the query.
     */
    @Id
    @Column(name = "IPRIPRIORITY", nullable = false, length = 1)
    public Long getIPRIPRIORITY() {
        return IPRIPRIORITY;
    }

    public void setIPRIPRIORITY(Long val) {
        this.IPRIPRIORITY = val;
    }


    @Column(name = "CPRIDENOM", length = 250)
    public String getCPRIDENOM() {
        return CPRIDENOM;
    }

    public void setCPRIDENOM(String val) {
        this.CPRIDENOM = val;
    }

}
