/*
 * Describes the TRR_TYPE table through column annotations on its getters. It has six columns, all
 * declared non-null, keyed by the numeric ID.
 */
package ru.dorrara.fxpdoc.man_rout;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Коды маршрутизации для формы маршрутизации {@link ViewDrrController}. Отображается на
 * {@code TRR_TYPE}.<br>
 */
@Table (name = "TRR_TYPE")
public class PTrrType implements Serializable {

    // An explicit version id, unlike the 1L used by the other classes here. Serialized instances
    // load only into a class version with this same value.
    private static final long serialVersionUID = 190220181631L;

    private Long ID;
    // JPA ignores length for this Long, so the declared 38 has no effect on the id's range.
    @Id
    @Column (name = "ID", nullable = false, length = 38)
    public Long getID () { return this.ID; }
    public void setID (Long val) { this.ID = val; }


    private String CUNIQCODE;
    @Column (name = "CUNIQCODE", nullable = false, length = 30)
    public String getCUNIQCODE () { return this.CUNIQCODE; }
    public void setCUNIQCODE (String val) { this.CUNIQCODE = val; }


    private String CDESCR;
    @Column (name = "CDESCR", nullable = false, length = 250)
    public String getCDESCR () { return this.CDESCR; }
    public void setCDESCR (String val) { this.CDESCR = val; }

    private String CPAYACC;
    // The widths 25 and 3 match CTRNACCD and CTRNCUR in PDrr.
    @Column (name = "CPAYACC", nullable = false, length = 25)
    public String getCPAYACC () { return this.CPAYACC; }
    public void setCPAYACC (String val) { this.CPAYACC = val; }


    private String CPAYCUR;
    @Column (name = "CPAYCUR", nullable = false, length = 3)
    public String getCPAYCUR () { return this.CPAYCUR; }
    public void setCPAYCUR (String val) { this.CPAYCUR = val; }

    private String CTRRMFOA;
    // This column is nine characters wide, while PDrr declares CTRNMFOA and CTRNMFOO as eleven. A
    // PDrr value longer than nine characters would not fit here.
    @Column (name = "CTRRMFOA", nullable = false, length = 9)
    public String getCTRRMFOA () { return this.CTRRMFOA; }
    public void setCTRRMFOA (String val) { this.CTRRMFOA = val; }


}
