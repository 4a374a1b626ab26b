package ru.dorrara.fxufebs.action;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.fxufebs.pojo.PUin;

/**
 * A request for the details of a payment (ED243): the ED it asks about (for a document in a
 * register, the register and the document's transaction id in it), the code of the request's
 * purpose and its text.
 */
public class PCreateEd243 {

    @Getter(onMethod = @__(@Column(name = "Uin"))) @Setter private PUin uin;
    /**
     * Only for a document in a register; when null, neither the TransactionID attribute nor its
     * part of the reference text appears.
     */
    @Getter(onMethod = @__(@Column(name = "TransactionID"))) @Setter private String transactionID;
    @Getter(onMethod = @__(@Column(name = "CCODE"))) @Setter private String CCODE;
    @Getter(onMethod = @__(@Column(name = "CTEXT"))) @Setter private String CTEXT;
}
