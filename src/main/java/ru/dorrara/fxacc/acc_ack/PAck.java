/*
 * A row of XACC with its customer's name and tax number attached. The left join on ICUSNUM =
 * IACCCUS keeps an account that has no VCUS row; CCUSNAME and CCUSNUMNAL are then null. Lombok
 * puts the @Id and @Column annotations on the generated getters, not on the fields.
 */
package ru.dorrara.fxacc.acc_ack;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The technical card of an account: its row in XACC with its customer's name and tax number.
 */
@Table(name = "XACC LEFT JOIN (SELECT ICUSNUM, CCUSNAME, CCUSNUMNAL FROM VCUS) ON (ICUSNUM=IACCCUS)")
public class PAck implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter(onMethod = @__({@Id, @Column(name = "CACCACC", length = 25)})) @Setter private String CACCACC;
    @Getter(onMethod = @__({@Id, @Column(name = "CACCCUR", length = 3)})) @Setter private String CACCCUR;
    @Getter(onMethod = @__({@Id, @Column(name = "IDSMR", length = 3)})) @Setter private String IDSMR;
    @Getter(onMethod = @__(@Column(name = "CACCNAME"))) @Setter private String CACCNAME;
    @Getter(onMethod = @__(@Column(name = "IACCBS2"))) @Setter private Long IACCBS2;
    @Getter(onMethod = @__(@Column(name = "CACCAP"))) @Setter private String CACCAP;
    @Getter(onMethod = @__(@Column(name = "CACCPRIZN"))) @Setter private String CACCPRIZN;
    @Getter(onMethod = @__(@Column(name = "DACCOPEN"))) @Setter private LocalDate DACCOPEN;
    @Getter(onMethod = @__(@Column(name = "DACCCLOSE"))) @Setter private LocalDate DACCCLOSE;
    @Getter(onMethod = @__(@Column(name = "IACCCUS"))) @Setter private Long IACCCUS;
    /**
     * CCUSNAME and CCUSNUMNAL come from the joined VCUS subquery, not from XACC.
     */
    @Getter(onMethod = @__(@Column(name = "CCUSNAME"))) @Setter private String CCUSNAME;
    @Getter(onMethod = @__(@Column(name = "CCUSNUMNAL"))) @Setter private String CCUSNUMNAL;
}
