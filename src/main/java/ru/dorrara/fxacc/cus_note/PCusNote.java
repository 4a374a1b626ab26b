/*
 * A note on a customer, with ID alone as its key. ICUSNUM links the note to an account's IACCCUS,
 * and the notes list orders notes by DNOTE, then ID, newest first.
 */
package ru.dorrara.fxacc.cus_note;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A note on a customer. */
@Table(name = "CUS_NOTE")
public class PCusNote implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "ID")})) @Setter private Long ID;
    @Getter(onMethod = @__(@Column(name = "ICUSNUM"))) @Setter private Long ICUSNUM;
    @Getter(onMethod = @__(@Column(name = "DNOTE"))) @Setter private LocalDate DNOTE;
    @Getter(onMethod = @__(@Column(name = "CNOTE"))) @Setter private String CNOTE;
}
