package ru.dorrara.fxcus.catr_val;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** An attribute of customers and its value for one customer (none when not set). */
public class PCusAtr implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key of the row: one row per attribute.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "IATR")})) @Setter private Long IATR;
    @Getter(onMethod = @__(@Column(name = "CNAME"))) @Setter private String CNAME;
    /**
     * Null when this customer has no value for the attribute, because the left join then finds no
     * row.
     */
    @Getter(onMethod = @__(@Column(name = "CVALUE"))) @Setter private String CVALUE;
}
