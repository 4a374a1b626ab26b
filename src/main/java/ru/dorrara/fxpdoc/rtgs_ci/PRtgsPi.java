/*
 * JPA entity for the RTGS_PI table, keyed by CUIS together with the payee BIC. Each row holds two
 * amounts, a single-payment maximum and a total. Each amount sits next to a Long column whose name
 * ends in _UNLIM. There is no logic here, so how an amount and its paired column relate is decided
 * by the code that reads them.
 */
package ru.dorrara.fxpdoc.rtgs_ci;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.rtgs_ci.PRtgsPi")
@Table(name = "RTGS_PI")
public class PRtgsPi implements Serializable{
    
    private String CUIS;
    private String CPAYEEBIC;
    /**
     * BigDecimal keeps the amount exact in decimal, with no binary rounding. The value may be
     * null.
     */
    private BigDecimal MMAXPAYTSUM;
    private Long IMAXPAYTSUM_UNLIM;
    private BigDecimal MTOTALPAYTSSUM;
    private Long ITOTALPAYTSSUM_UNLIM;
    
    @Id
    @Column(name = "CUIS", nullable = false, length = 10)
    public String getCUIS() {
        return CUIS;
    }
    public void setCUIS(String val) {
        CUIS = val;
    }

    /**
     * Second half of the composite key, so one CUIS may have many rows that differ by payee BIC.
     */
    @Id
    @Column(name = "CPAYEEBIC", nullable = false, length = 9)
    public String getCPAYEEBIC() {
        return CPAYEEBIC;
    }
    public void setCPAYEEBIC(String val) {
        CPAYEEBIC = val;
    }

    @Column(name = "MMAXPAYTSUM", length = 18)
    public BigDecimal getMMAXPAYTSUM(){
        return MMAXPAYTSUM;
    }
    public void setMMAXPAYTSUM(BigDecimal val){
        MMAXPAYTSUM = val;
    }

    /**
     * Optional Long stored beside MMAXPAYTSUM. ITOTALPAYTSSUM_UNLIM stands in the same position
     * beside MTOTALPAYTSSUM.
     */
    @Column(name = "IMAXPAYTSUM_UNLIM", length = 38)
    public Long getIMAXPAYTSUM_UNLIM(){
        return IMAXPAYTSUM_UNLIM;
    }
    public void setIMAXPAYTSUM_UNLIM(Long val){
        IMAXPAYTSUM_UNLIM = val;
    }

    @Column(name = "MTOTALPAYTSSUM", length = 18)
    public BigDecimal getMTOTALPAYTSSUM(){
        return MTOTALPAYTSSUM;
    }
    public void setMTOTALPAYTSSUM(BigDecimal val){
        MTOTALPAYTSSUM = val;
    }

    @Column(name = "ITOTALPAYTSSUM_UNLIM", length = 38)
    public Long getITOTALPAYTSSUM_UNLIM(){
        return ITOTALPAYTSSUM_UNLIM;
    }
    public void setITOTALPAYTSSUM_UNLIM(Long val){
        ITOTALPAYTSSUM_UNLIM = val;
    }    
    
}
