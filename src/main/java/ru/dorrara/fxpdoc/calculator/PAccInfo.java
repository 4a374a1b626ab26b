package ru.dorrara.fxpdoc.calculator;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;

/**
 * POJO для работы с информацией о состоянии указанного счета.
 *
 */
public class PAccInfo implements Serializable {

    /**
     * Columns are mapped by name from the outputs of the calc procedure.
     */
    private static final long serialVersionUID = 1L;

    /** Доступный остаток в валюте счета. */
    private BigDecimal AccountPP;
    /** Размер краткосрочной ссуды. */
    private BigDecimal Overdraft;

    @Column(name = "AccountPP")
    public BigDecimal getAccountPP() {
        return AccountPP;
    }
    public void setAccountPP(BigDecimal AccountPP) {
        this.AccountPP = AccountPP;
    }

    @Column(name = "Overdraft")
    public BigDecimal getOverdraft() {
        return Overdraft;
    }
    public void setOverdraft(BigDecimal Overdraft) {
        this.Overdraft = Overdraft;
    }
}
