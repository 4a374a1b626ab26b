/*
 * Maps the TRM_TYPE table, where each row pairs a not-null ID with a not-null description of up to
 * 250 characters; the @Id on getID makes the getters define the mapping, and JPQL must use the
 * fully qualified entity name.
 */
package ru.dorrara.fxpdoc.trmlist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.trmlist.PTrmTypeLov")
@Table(name = "TRM_TYPE")
public class PTrmTypeLov
        implements Serializable {
    private static final long serialVersionUID = 12052022153923L;
    private Long ID;
    private String CDESCR;

    @Id
    @Column(name = "ID", nullable = false, length = 38)
    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    @Column(name = "CDESCR", nullable = false, length = 250)
    public String getCDESCR() {
        return CDESCR;
    }

    public void setCDESCR(String CDESCR) {
        this.CDESCR = CDESCR;
    }
}
