/*
 * Holds an exchange rate together with a measure and a divide flag stored as a Byte. It derives a
 * per-unit rate and a boolean form of the flag. toString joins these values with Object's default
 * text for debugging.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

public class PExchangeRate implements Serializable{
    private static final long serialVersionUID = 1L;

    private BigDecimal Rate;
    private Byte Divide;
    private Long Measure;

    
	@Column(name = "Rate")
    public BigDecimal getRate() {
        return Rate;
    }

    public void setRate(BigDecimal Rate) {
        this.Rate = Rate;
    }

    @Id
    @Column(name = "Divide")
    public Byte getDivide() {
        return Divide;
    }

    @Column(name = "Measure")
    public Long getMeasure() {
        return Measure;
    }

    public void setMeasure(Long Measure) {
        this.Measure = Measure;
    }

    /**
     * Divides the rate by the measure without a MathContext, so for example 65.5 / 100 gives
     * 0.655. A quotient that does not end, such as 10 / 3, or a zero measure throws
     * ArithmeticException, and a null measure or rate throws NullPointerException.
     */
    @Transient
    public BigDecimal getNormalizedRate()
    {
        return getRate().divide(BigDecimal.valueOf(getMeasure()));
    }
    
    /**
     * True only when the flag is present and equals 1, so null, 0 or 2 all give false.
     */
    @Transient
    public boolean is_Divide()
    {
        return (getDivide() != null && getDivide().intValue() == 1) ? true : false;
    }
    
    
    
    public void setDivide(Byte Divide) 
    {
        this.Divide = Divide;
    }
    

            
    @Override
    public String toString()
    {
        return String.format("%s[%s/%s, %s]", 
                super.toString(), this.getRate(), this.getMeasure(), this.is_Divide());
    }
    
}
