/*
 * Entity holding only a transaction type. A named native query fills it with the distinct types of
 * transactions linked to rows marked under one marker id. The query merges two branches:
 * transactions whose anchor pair matches a marked VDC row, and transactions whose own number pair
 * is marked directly in MRK_ID2.
 */
package ru.dorrara.fxpdoc.kostrep;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;

@Entity(name = "ru.dorrara.fxpdoc.util.KostRep$VdcMarked2")
@NamedNativeQuery(name = "ru.dorrara.fxpdoc.util.KostRep$VdcMarked2",
        query = " SELECT distinct itrntype from ( \n" +
                "            SELECT distinct itrntype FROM TRN  WHERE (ITRNNUMANC,ITRNANUMANC) IN \n" +
                "             (SELECT IVDCNUM,IVDCANUM FROM VDC,MRK_ID2 WHERE IVDCNUM = IDRow AND IVDCANUM = IDARow AND IDMarker = ?)\n" +
                "               UNION ALL\n" +
                "            SELECT distinct itrntype FROM TRN,MRK_ID2 WHERE ITRNNUM = IDRow AND ITRNANUM = IDARow AND IDMarker = ?\n" +
                "           )")
public class PVdcMarked2 implements Serializable {

    private Long ITRNTYPE;

    public PVdcMarked2() {
        super();
    }

    /**
     * Both positional ? parameters are compared with IDMarker, so a caller binds the marker id to
     * each of them.
     */
    @Id
    @Column(name = "ITRNTYPE")
    public Long getITRNTYPE() {
        return ITRNTYPE;
    }

    public void setITRNTYPE(Long val) {
        this.ITRNTYPE = val;
    }

}
