/*
 * Adds the IDeptInfoTable interface on top of PDeptInfo's map-backed storage without adding state.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Entity;

@Entity
public class PDeptInfoRecord extends PDeptInfo implements IDeptInfoTable {

    private static final long serialVersionUID = 1L;
}
