/*
 * A JPA entity mapped to table RTGS_PI_ACC. Its annotations sit on the getters, so the persistence
 * provider reads and writes the three private strings through these accessors.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.rtgs_ci.PRtgsPiAcc")
@Table(name = "RTGS_PI_ACC")
public class PRtgsPiAcc implements Serializable {

    private String CUIS;
    private String CPAYEEBIC;
    private String CPAYEEACC;

    @Id
    @Column(name = "CUIS", nullable = false, length = 10)
    public String getCUIS() {
        return CUIS;
    }

    public void setCUIS(String value) {
        this.CUIS = value;
    }

    @Id
    @Column(name = "CPAYEEBIC", nullable = false, length = 9)
    public String getCPAYEEBIC() {
        return CPAYEEBIC;
    }

    public void setCPAYEEBIC(String value) {
        this.CPAYEEBIC = value;
    }

    @Id
    @Column(name = "CPAYEEACC", nullable = false, length = 20)
    public String getCPAYEEACC() {
        return CPAYEEACC;
    }

    public void setCPAYEEACC(String value) {
        this.CPAYEEACC = value;
    }
}
