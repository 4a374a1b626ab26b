/*
 * JPA entity mapped to table FSB, with IFSBCODE as its id. ViewFsbController reads and writes it
 * through SQLDataSet, and EditFsbController edits it. ROWID is filled only on reads. getMarkRowID
 * returns ROWID as the mark key, matching the @MarkColumns(columns = "ROWID") declaration.
 */
package ru.dorrara.fxpdoc.fsb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.mark.MarkColumns;
import ru.dorrara.dataset.mark.RowIDMarkable;

/**
 * Объект таблицы FSB (Участники расчетов СБ РФ)
 */
@Entity(name = "ru.dorrara.fxpdoc.fsb.PFsb")
@Table(name = "FSB")
@MarkColumns(columns = "ROWID")
public class PFsb extends RowIDMarkable implements Serializable {

    // IFSBCODE: тип: java.lang.Long, PK
    private Long IFSBCODE;

    // CFSBNAME: NVL=false
    private String CFSBNAME;

    // CFSBMFO8: БИК
    private String CFSBMFO8;

    private Long IFSBOSB_NUM;

    private Long IFSBKT_TRB;

    private Long IFSBKT_OSB;

    // ROWID: Row ID, NVL=false, read only
    private String ROWID;

    @Id
    @Column(name = "IFSBCODE", nullable = false, length = 10)
    public Long getIFSBCODE() {
        return IFSBCODE;
    }

    public void setIFSBCODE(Long val) {
        this.IFSBCODE = val;
    }

    @Column(name = "CFSBNAME", nullable = false, length = 90)
    public String getCFSBNAME() {
        return CFSBNAME;
    }

    public void setCFSBNAME(String val) {
        this.CFSBNAME = val;
    }

    @Column(name = "CFSBMFO8", length = 9)
    public String getCFSBMFO8() {
        return CFSBMFO8;
    }

    public void setCFSBMFO8(String val) {
        this.CFSBMFO8 = val;
    }

    /**
     * JPA applies length only to string columns, so on this Long it has no effect; the 0 to 9999
     * bound is kept by EditFsbController's validator.
     */
    @Column(name = "IFSBOSB_NUM", length = 4)
    public Long getIFSBOSB_NUM() {
        return IFSBOSB_NUM;
    }

    public void setIFSBOSB_NUM(Long val) {
        this.IFSBOSB_NUM = val;
    }

    /**
     * Here too length does not limit a Long; the 0 to 99 check lives in EditFsbController.
     */
    @Column(name = "IFSBKT_TRB", length = 2)
    public Long getIFSBKT_TRB() {
        return IFSBKT_TRB;
    }

    public void setIFSBKT_TRB(Long val) {
        this.IFSBKT_TRB = val;
    }

    @Column(name = "IFSBKT_OSB", length = 2)
    public Long getIFSBKT_OSB() {
        return IFSBKT_OSB;
    }

    public void setIFSBKT_OSB(Long val) {
        this.IFSBKT_OSB = val;
    }

    /**
     * insertable and updatable set to false keep ROWID out of INSERT and UPDATE statements, so a
     * ROWID set in code is never written.
     */
    @Column(name = "ROWID", nullable = false, insertable = false, updatable = false)
    public String getROWID() {
        return ROWID;
    }

    public void setROWID(String val) {
        this.ROWID = val;
    }

    @Transient
    public String getMarkRowID() {
        return getROWID();
    }

    @Override
    public boolean isMark() {
        return super.isMark();
    }

}
