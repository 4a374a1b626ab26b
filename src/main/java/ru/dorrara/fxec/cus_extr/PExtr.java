/*
 * Row class for the table EC_EXTREMIST, which holds one entry of a list of extremists per row.
 */
package ru.dorrara.fxec.cus_extr;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** An entry of the lists of extremists: the own list ("EXTREMIST") and the UN's ("UN"). */
@Table(name = "EC_EXTREMIST")
public class PExtr implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "ID")})) @Setter private Long ID;
    /**
     * Holds which list the entry belongs to, as a code.
     */
    @Getter(onMethod = @__(@Column(name = "CLIST"))) @Setter private String CLIST;
    @Getter(onMethod = @__(@Column(name = "CNAME"))) @Setter private String CNAME;
    /**
     * The birth date is mapped to LocalDate with no time part.
     */
    @Getter(onMethod = @__(@Column(name = "DBIRTH"))) @Setter private LocalDate DBIRTH;
    @Getter(onMethod = @__(@Column(name = "CPLACE"))) @Setter private String CPLACE;
    @Getter(onMethod = @__(@Column(name = "CNOTE"))) @Setter private String CNOTE;
}
