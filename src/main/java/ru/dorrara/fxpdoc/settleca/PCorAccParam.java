/*
 * Adds a PartEnum part and a LocalDate date to the inherited account identifier; both stay null
 * until set.
 */
package ru.dorrara.fxpdoc.settleca;

import java.time.LocalDate;

import javax.persistence.Column;

import ru.dorrara.bicomp.util.AccountId;

public class PCorAccParam extends AccountId {

    private PartEnum Part;

    private LocalDate Date;

    @Column(name = "Part")
    public PartEnum getPart() {
        return Part;
    }

    public void setPart(PartEnum Part) {
        this.Part = Part;
    }

    @Column(name = "Date")
    public LocalDate getDate() {
        return Date;
    }

    public void setDate(LocalDate Date) {
        this.Date = Date;
    }

}
