package ru.dorrara.bicomp.pojo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An operation of the operations' directory ({@code SOP}): its number, its name and the kind of
 * operation ({@link PTop}) it belongs to.
 */
@Entity(name = "ru.dorrara.bicomp.pojo.PSop")
@Table(name = "SOP")
public class PSop implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ISOPID;
    private String CSOPNAME;
    private Long ISOPTOP;

    /**
     * The entity name is the full class name, so queries must use it rather than PSop.
     */
    @Id
    @Column(name = "ISOPID")
    public Long getISOPID() { return ISOPID; }
    public void setISOPID(Long val) { this.ISOPID = val; }

    @Column(name = "CSOPNAME")
    public String getCSOPNAME() { return CSOPNAME; }
    public void setCSOPNAME(String val) { this.CSOPNAME = val; }

    /**
     * The number of the kind of operation (a PTop's ITOPNUM), kept as a plain number and not as a
     * mapped relation.
     */
    @Column(name = "ISOPTOP")
    public Long getISOPTOP() { return ISOPTOP; }
    public void setISOPTOP(Long val) { this.ISOPTOP = val; }
}
