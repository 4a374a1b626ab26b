/*
 * Row class for the customer list, read from VCUS, with one field per column.
 */
package ru.dorrara.fxcus.cusugrp;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A customer as the customer list shows it. */
@Table(name = "VCUS")
public class PCusUGrp implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The customer number is the row key and may not be null. The length values on the other
     * columns give their column widths.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "ICUSNUM", nullable = false)})) @Setter private Long ICUSNUM;
    @Getter(onMethod = @__(@Column(name = "CCUSNAME", length = 250))) @Setter private String CCUSNAME;
    @Getter(onMethod = @__(@Column(name = "CCUSNUMNAL", length = 12))) @Setter private String CCUSNUMNAL;
    @Getter(onMethod = @__(@Column(name = "CCUSKPP", length = 9))) @Setter private String CCUSKPP;
    @Getter(onMethod = @__(@Column(name = "CCUSFLAG", length = 1))) @Setter private String CCUSFLAG;
}
