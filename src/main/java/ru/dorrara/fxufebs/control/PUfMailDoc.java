/*
 * Maps one row of UF_MAIL_DOC joined with TRN on ITRNNUM and ITRNANUM, the join being written into
 * the table name. ViewLinkedDocController fills its table with these rows, filtered by ID_MAIL and
 * ordered by DTRNTRAN, ITRNNUM, ITRNANUM.
 */
package ru.dorrara.fxufebs.control;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A document (transaction) linked to a mail. */
@Table(name = "UF_MAIL_DOC JOIN TRN USING (ITRNNUM, ITRNANUM)")
public class PUfMailDoc implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The mail the document is linked to; the linked-documents pane binds its single filter
     * parameter to this column.
     */
    @Getter(onMethod = @__(@Column(name = "ID_MAIL"))) @Setter private Long ID_MAIL;
    @Getter(onMethod = @__({@Id, @Column(name = "ITRNNUM")})) @Setter private Long ITRNNUM;
    @Getter(onMethod = @__({@Id, @Column(name = "ITRNANUM")})) @Setter private Long ITRNANUM;
    @Getter(onMethod = @__(@Column(name = "DTRNTRAN"))) @Setter private LocalDate DTRNTRAN;
    @Getter(onMethod = @__(@Column(name = "ITRNDOCNUM"))) @Setter private Long ITRNDOCNUM;
    @Getter(onMethod = @__(@Column(name = "CTRNACCD"))) @Setter private String CTRNACCD;
    @Getter(onMethod = @__(@Column(name = "CTRNACCC"))) @Setter private String CTRNACCC;
    @Getter(onMethod = @__(@Column(name = "MTRNSUM"))) @Setter private BigDecimal MTRNSUM;
    @Getter(onMethod = @__(@Column(name = "CTRNPURP"))) @Setter private String CTRNPURP;
}
