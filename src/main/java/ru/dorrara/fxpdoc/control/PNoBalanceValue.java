/*
 * Persistent entity for one row of name, quantity, sum and currency values. The mapping
 * annotations sit on the getters, so under JPA property access the row is read and written through
 * these getter and setter pairs.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(
        name = "ru.dorrara.fxpdoc.control.PNoBalanceValue"
)
public class PNoBalanceValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CNAME;

    private Long IQUANT;

    private BigDecimal MSUM;

    private String CCCY;

    public PNoBalanceValue() {
    }

    /**
     * CNAME is the identifier, so each row is keyed by a name of at most 512 characters, and two
     * values with the same name map to the same entity.
     */
    @Id
    @Column(name = "CNAME", length = 512)
    public String getCNAME() {
        return this.CNAME;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    @Column(name = "IQUANT")
    public Long getIQUANT() {
        return this.IQUANT;
    }

    public void setIQUANT(Long IQUANT) {
        this.IQUANT = IQUANT;
    }

    /**
     * MSUM is declared not nullable, so a sum must be set before the entity is written.
     */
    @Column(name = "MSUM", nullable = false)
    public BigDecimal getMSUM() {
        return this.MSUM;
    }

    public void setMSUM(BigDecimal MSUM) {
        this.MSUM = MSUM;
    }

    @Column(name = "CCCY", length = 3)
    public String getCCCY() {
        return this.CCCY;
    }

    public void setCCCY(String CCCY) {
        this.CCCY = CCCY;
    }

}
