/*
 * Entity saying which date an operation uses: the register date, the value date, or a date given
 * explicitly, which is kept alongside. The enum is persisted as its name string through
 * getDateType and setDateType. getDateTypeEnum exposes the same field typed and is excluded from
 * mapping, so both accessor pairs always agree.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
public class POperationDateType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static enum DateTypeEnum {REGISTER, VALUE, EXPLICITLY};

    private LocalDate DateExplicitly;

    private DateTypeEnum DateType;

    public POperationDateType() { }

    /**
     * The date given explicitly: the type is EXPLICITLY.
     */
    public POperationDateType(LocalDate DateExplicitly) {
        super();
        this.DateType = DateTypeEnum.EXPLICITLY;
        this.DateExplicitly = DateExplicitly;
    }

    @Column(name = "DateExplicitly")
    public LocalDate getDateExplicitly() {
        return this.DateExplicitly;
    }

    public void setDateExplicitly(LocalDate val) {
        this.DateExplicitly = val;
    }

    @Transient
    public DateTypeEnum getDateTypeEnum() {
        return this.DateType;
    }

    public void setDateTypeEnum(DateTypeEnum val) {
        this.DateType = val;
    }

    /**
     * The type name is the identifier column, so there is at most one row per kind of date.
     */
    @Id
    @Column(name = "DateType")
    public String getDateType() {
        return this.DateType == null ? null : this.DateType.name();
    }

    public void setDateType(String val) {
        // Null clears the type; a name that matches no constant, including a different letter
        // case, makes valueOf throw IllegalArgumentException.
        this.DateType = val == null ? null : DateTypeEnum.valueOf(val);
    }
}
