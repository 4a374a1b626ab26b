/*
 * Mutable holder for a margin amount, its date and two account ids named acc960 and acc970. The
 * constructor sets all four values and each has a plain getter and setter. Nothing is checked, so
 * any value may be null.
 */
package ru.dorrara.fxpdoc.conv_b_i;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.dorrara.bicomp.util.AccountId;

public class PEstimateGap {

    private BigDecimal margin;

    private LocalDate marginDate;

    private AccountId acc960;
    private AccountId acc970;


    public PEstimateGap(BigDecimal margin, LocalDate marginDate, AccountId acc960, AccountId acc970) {
        this.margin = margin;
        this.marginDate = marginDate;
        this.acc960 = acc960;
        this.acc970 = acc970;
    }

    public BigDecimal getMargin() {
        return margin;
    }

    public void setMargin(BigDecimal margin) {
        this.margin = margin;
    }

    public LocalDate getMarginDate() {
        return marginDate;
    }

    public void setMarginDate(LocalDate marginDate) {
        this.marginDate = marginDate;
    }

    public AccountId getAcc960() {
        return acc960;
    }

    public void setAcc960(AccountId acc960) {
        this.acc960 = acc960;
    }

    public AccountId getAcc970() {
        return acc970;
    }

    public void setAcc970(AccountId acc970) {
        this.acc970 = acc970;
    }
}
