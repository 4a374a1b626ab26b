package ru.dorrara.fxcashutil.summary;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** The totals of one side (debit or credit) of a data set in one currency. */
public class PSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * CUR is the key. The select groups by currency, so there is one row per currency.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "CUR")})) @Setter private String CUR;
    @Getter(onMethod = @__(@Column(name = "CNT"))) @Setter private Long CNT;
    @Getter(onMethod = @__(@Column(name = "SUMV"))) @Setter private BigDecimal SUMV;
    /**
     * SUMR is the rouble sum, or a repeat of SUMV when no rouble column is given.
     */
    @Getter(onMethod = @__(@Column(name = "SUMR"))) @Setter private BigDecimal SUMR;
}
