package ru.dorrara.fxacc.gab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A line of an account statement: a transaction on the account, its sum on the debit or the
 * credit side, and the account on the other side.
 */
public class PGab implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A line is keyed by ITRNNUM and ITRNANUM together.
     */
    @Getter(onMethod = @__({@Id, @Column(name = "ITRNNUM")})) @Setter private Long ITRNNUM;
    @Getter(onMethod = @__({@Id, @Column(name = "ITRNANUM")})) @Setter private Long ITRNANUM;
    @Getter(onMethod = @__(@Column(name = "DTRNTRAN"))) @Setter private LocalDate DTRNTRAN;
    @Getter(onMethod = @__(@Column(name = "ITRNDOCNUM"))) @Setter private Long ITRNDOCNUM;
    /**
     * The statement query sets MDEBET when the account is the debit side and MCREDIT when it is
     * the credit side. A transaction from the account to itself fills both.
     */
    @Getter(onMethod = @__(@Column(name = "MDEBET"))) @Setter private BigDecimal MDEBET;
    @Getter(onMethod = @__(@Column(name = "MCREDIT"))) @Setter private BigDecimal MCREDIT;
    /**
     * This is the other side's account. For a transaction from the account to itself, it is the
     * credit account, which is the account itself.
     */
    @Getter(onMethod = @__(@Column(name = "CCORACC"))) @Setter private String CCORACC;
    @Getter(onMethod = @__(@Column(name = "CTRNPURP"))) @Setter private String CTRNPURP;
}
