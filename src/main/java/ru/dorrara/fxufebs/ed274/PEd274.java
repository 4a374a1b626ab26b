package ru.dorrara.fxufebs.ed274;

import java.math.BigDecimal;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.fxufebs.pojo.PUin;

/**
 * The information on a payment request (ED274): the ED it is about, the information code, the sum
 * of the request and the sum accepted, and the annotation.
 */
public class PEd274 {

    /**
     * EDRefID is held as a PUin, whose number, date and author name the ED the information refers
     * to.
     */
    @Getter(onMethod = @__(@Column(name = "EDRefID"))) @Setter private PUin EDRefID;
    @Getter(onMethod = @__(@Column(name = "InfoCode"))) @Setter private String infoCode;
    /**
     * SumPT is the requested sum, AcptSum the accepted one.
     */
    @Getter(onMethod = @__(@Column(name = "SumPT"))) @Setter private BigDecimal sumPT;
    @Getter(onMethod = @__(@Column(name = "AcptSum"))) @Setter private BigDecimal acptSum;
    @Getter(onMethod = @__(@Column(name = "Annotation"))) @Setter private String annotation;
    /** The id of the mail made. */
    @Getter(onMethod = @__(@Column(name = "MailID"))) @Setter private Long mailID;
}
