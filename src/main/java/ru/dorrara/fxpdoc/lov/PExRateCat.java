/*
 * Entity for exchange-rate categories. Its named native query keeps only rows with
 * cUseInConversion = '1' and orders them by nWeight descending, so the first row shown has the
 * largest weight. Each row is an id and a name, and the two-argument constructor builds one
 * directly.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.document.PExRateCat")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.document.PExRateCat",
        query = "SELECT Cat_Id, cName FROM EX_RATE_CAT WHERE cUseInConversion = '1' ORDER BY nWeight DESC")
public class PExRateCat implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long CAT_ID;
    private String CNAME;

    public PExRateCat() {
        super();
    }

    public PExRateCat(long CAT_ID, String CNAME) {
        this.CAT_ID = CAT_ID;
        this.CNAME = CNAME;
    }

    @Id
    @Column(name = "CAT_ID", nullable = false, length = 0)
    public Long getCAT_ID() {
        return CAT_ID;
    }

    public void setCAT_ID(Long val) {
        this.CAT_ID = val;
    }


    @Column(name = "CNAME", nullable = false, length = 200)
    public String getCNAME() {
        return CNAME;
    }

    public void setCNAME(String val) {
        this.CNAME = val;
    }

    /**
     * True only for a non-null id whose int value is 2, so null gives false instead of an unboxing
     * exception; intValue truncates a long outside the int range before the comparison.
     */
    public static boolean isArbitraryRate(Long catId) {
        return catId != null && catId.intValue() == 2;
    }
}
