package ru.dorrara.fxaud.action;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.bicomp.util.TrnId;

/** Parameters of the audit of transactions: the transaction, or none for the audit of them all. */
public class ActionAuditTrnParam {

    /**
     * Null means the audit of all transactions.
     */
    @Getter(onMethod = @__(@Column(name = "TrnId")))
    @Setter private TrnId trnId;
}
