/*
 * Maps a row of table XTOP to an entity whose name is given explicitly, so JPQL queries name it
 * ru.dorrara.bicomp.pojo.PTop while native SQL names XTOP.
 */
package ru.dorrara.bicomp.pojo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A kind of operation (document type): its number, its name and its cash symbol group.
 */
@Entity(name = "ru.dorrara.bicomp.pojo.PTop")
@Table(name = "XTOP")
public class PTop implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ITOPNUM;
    private String CTOPNAME;
    private Long ITOPSSC;

    /**
     * ITOPNUM is the only key column; the other two are plain values that may be null.
     */
    @Id
    @Column(name = "ITOPNUM")
    public Long getITOPNUM() { return ITOPNUM; }
    public void setITOPNUM(Long val) { this.ITOPNUM = val; }

    @Column(name = "CTOPNAME")
    public String getCTOPNAME() { return CTOPNAME; }
    public void setCTOPNAME(String val) { this.CTOPNAME = val; }

    @Column(name = "ITOPSSC")
    public Long getITOPSSC() { return ITOPSSC; }
    public void setITOPSSC(Long val) { this.ITOPSSC = val; }
}
