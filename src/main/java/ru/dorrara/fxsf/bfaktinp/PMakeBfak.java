package ru.dorrara.fxsf.bfaktinp;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;

/**
 * What invoices are made for: the operations of marker {@code IMRKID} (rows of MRK_ID2), in the
 * order {@code ORDERBY} of their list; after the run, how many invoices were made.
 */
public class PMakeBfak {

    @Getter(onMethod = @__(@Column(name = "IMRKID"))) @Setter private Long IMRKID;
    @Getter(onMethod = @__(@Column(name = "ORDERBY"))) @Setter private String ORDERBY;
    /**
     * Null until the action has run; then the number of invoices inserted, possibly zero.
     */
    @Getter(onMethod = @__(@Column(name = "COUNT"))) @Setter private Integer COUNT;
}
