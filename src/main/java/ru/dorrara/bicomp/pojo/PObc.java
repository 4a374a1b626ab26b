/*
 * Maps a row of table OBC to an entity by property access: the annotations sit on the getters, so
 * the provider goes through these getter and setter pairs.
 */
package ru.dorrara.bicomp.pojo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A category of documents (the categories that groups of documents belong to).
 */
@Entity(name = "ru.dorrara.bicomp.pojo.PObc")
@Table(name = "OBC")
public class PObc implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A wrapper type, so an object not yet given a key holds null rather than 0.
     */
    private Long IOBCNUM;
    private String COBCNAME;

    @Id
    @Column(name = "IOBCNUM")
    public Long getIOBCNUM() { return IOBCNUM; }
    public void setIOBCNUM(Long val) { this.IOBCNUM = val; }

    @Column(name = "COBCNAME")
    public String getCOBCNAME() { return COBCNAME; }
    public void setCOBCNAME(String val) { this.COBCNAME = val; }
}
