package ru.dorrara.fxufebs.util;

import ru.dorrara.fxufebs.pojo.PUin;

/**
 * The unique number names a document held in a register (a packet of EDs): the register's
 * identification and the document's transaction id in it.
 */
public class UinReestrInfoException extends Exception {
    private static final long serialVersionUID = 1L;

    private final PUin uin;
    private final String transactionID;

    public UinReestrInfoException(PUin uin, String transactionID) {
        // The message carries both the ED's identification and the transaction id, so the
        // exception's text alone names the document in the register.
        super("ED " + PUinStringConverter.INSTANCE.toString(uin) + ", TransactionID " + transactionID);
        this.uin = uin;
        this.transactionID = transactionID;
    }

    /** The identification of the register. */
    public PUin getUin() {
        return uin;
    }

    public String getTransactionID() {
        return transactionID;
    }
}
