/*
 * Maps a row of the PCOM5286Y_INFO table to a serializable bean: the account number and currency,
 * a date, a code and a text, with each column named on its Lombok-generated getter.
 */
package ru.dorrara.fxmidi.pcom5286Y;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A note on an account under instruction 5286-U. */
@Table(name = "PCOM5286Y_INFO")
public class PCom5286YRow implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * CACCACC and CACCCUR together pick out an account's rows in the view's filter.
     */
    @Getter(onMethod = @__(@Column(name = "CACCACC"))) @Setter private String CACCACC;
    @Getter(onMethod = @__(@Column(name = "CACCCUR"))) @Setter private String CACCCUR;
    @Getter(onMethod = @__(@Column(name = "DDATE"))) @Setter private LocalDate DDATE;
    @Getter(onMethod = @__(@Column(name = "CCODE"))) @Setter private String CCODE;
    @Getter(onMethod = @__(@Column(name = "CINFO"))) @Setter private String CINFO;
}
