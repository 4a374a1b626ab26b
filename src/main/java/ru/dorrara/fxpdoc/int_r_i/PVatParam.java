/*
 * Maps a tax rate to each VAT mode. The enum constant, stored by its name, is the primary key, so
 * each mode has at most one row, and TaxPerc holds that mode's rate as a nullable BigDecimal.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

@Entity
public class PVatParam implements Serializable {
    
    private static final long serialVersionUID = 1L;

    public PVatParam() {
    
    }

    private VatTypeEnum VatType;
    private BigDecimal TaxPerc;

    
    /**
     * EnumType.STRING stores the constant's name, so reordering the constants keeps existing rows
     * valid, but renaming one leaves existing rows unmatched.
     */
    @Id
    @Enumerated(EnumType.STRING)
    @Column(name = "VAT_TYPE", nullable = false)
    public VatTypeEnum getVatType() {
        return VatType;
    }

    public void setVatType(VatTypeEnum VatType) {
        this.VatType = VatType;
    }
    
    @Column(name = "TAXPERC")
    public BigDecimal getTaxPerc() {
        return TaxPerc;
    }

    public void setTaxPerc(BigDecimal TaxPerc) {
        this.TaxPerc = TaxPerc;
    }

    
    public enum VatTypeEnum {
            INCLUDE,
            EXCLUDE,
            NONE
            
   }
}
