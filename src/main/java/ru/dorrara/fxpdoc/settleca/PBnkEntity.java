/*
 * Entity keyed by CORACC that also carries CORCUR, IDSMR, a date, a portion number and two enum
 * classifiers, PartEnum and CorrOrCliEnum, all mapped through getter annotations.
 */
package ru.dorrara.fxpdoc.settleca;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class PBnkEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String CORACC;
	private String CORCUR;
	private String IDSMR;
	private LocalDate DATE;
	private PartEnum PART;
	private Long PORTION;
	private CorrOrCliEnum CORR_OR_CLI;

    /**
     * CORACC alone is the identity, so rows that share CORACC but differ in DATE, PART or PORTION
     * are treated as one entity within a persistence context.
     */
    @Id
    @Column(name = "CORACC", nullable = false)
    public String getCORACC() {
        return CORACC;
    }

    public void setCORACC(String CORACC) {
        this.CORACC = CORACC;
    }

    @Column(name = "CORCUR")
    public String getCORCUR() {
        return CORCUR;
    }

    public void setCORCUR(final String CORCUR) {
        this.CORCUR = CORCUR;
    }

    @Column(name = "IDSMR")
    public String getIDSMR() {
        return IDSMR;
    }

    public void setIDSMR(String IDSMR) {
        this.IDSMR = IDSMR;
    }

    @Column(name = "DATE", nullable = false)
    public LocalDate getDATE() {
        return DATE;
    }

    public void setDATE(LocalDate DATE) {
        this.DATE = DATE;
    }

    @Column(name = "PART", nullable = false)
    public PartEnum getPART() {
        return PART;
    }

    public void setPART(PartEnum PART) {
        this.PART = PART;
    }

    @Column(name = "PORTION")
    public Long getPORTION() {
        return PORTION;
    }

    public void setPORTION(Long PORTION) {
        this.PORTION = PORTION;
    }

    @Column(name = "CORR_OR_CLI", nullable = false)
    public CorrOrCliEnum getCORR_OR_CLI() {
        return CORR_OR_CLI;
    }

    public void setCORR_OR_CLI(CorrOrCliEnum CORR_OR_CLI) {
        this.CORR_OR_CLI = CORR_OR_CLI;
    }

}
