/*
 * Row class for the table EC_PEP, which holds one entry of the lists of public officials and
 * sanctions per row.
 */
package ru.dorrara.fxec.pep_cat;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** An entry of the lists of public officials ("PEP") and of the OFAC/EU sanctions ("OFAC_EU"). */
@Table(name = "EC_PEP")
public class PPep implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "ID")})) @Setter private Long ID;
    /**
     * Holds which list the entry belongs to, as a code.
     */
    @Getter(onMethod = @__(@Column(name = "CLIST"))) @Setter private String CLIST;
    @Getter(onMethod = @__(@Column(name = "CNAME"))) @Setter private String CNAME;
    /**
     * The position and country are plain text with no format fixed here.
     */
    @Getter(onMethod = @__(@Column(name = "CPOSITION"))) @Setter private String CPOSITION;
    @Getter(onMethod = @__(@Column(name = "CCOUNTRY"))) @Setter private String CCOUNTRY;
    @Getter(onMethod = @__(@Column(name = "CNOTE"))) @Setter private String CNOTE;
}
