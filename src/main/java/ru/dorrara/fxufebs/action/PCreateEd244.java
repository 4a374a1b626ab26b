package ru.dorrara.fxufebs.action;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;

/**
 * An answer to a request for the details of a payment (ED244): to the request of an incoming mail
 * ({@code MailID}) or about the ED named by the unique number.
 */
public class PCreateEd244 extends PCreateEd243 {

    /**
     * When set, the reference is taken from this mail rather than from the unique number.
     */
    @Getter(onMethod = @__(@Column(name = "MailID"))) @Setter private Long mailID;
}
