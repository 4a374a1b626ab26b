/*
 * JPA entity for the single-column table DUAL. DUMMY is its non-null id, and the annotations on
 * the getter make property access apply.
 */
package ru.dorrara.fxpdoc.test;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.test.PDual")
@Table(name = "DUAL")
public class PDual implements Serializable {

    private String DUMMY;

    @Id
    @Column(name = "DUMMY", nullable = false)
    public String getDUMMY() { return DUMMY; }
    public void setDUMMY(String val) { DUMMY = val; }
}
