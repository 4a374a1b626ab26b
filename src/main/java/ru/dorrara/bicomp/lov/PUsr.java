/*
 * Maps a row of table USR to a JPA entity keyed by login name, with name and position as plain
 * string columns; PUsrLov lists these entities by login and orders them by name.
 */
package ru.dorrara.bicomp.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user of the bank's system ({@code USR}): login, name and position.
 */
@Entity(name = "ru.dorrara.bicomp.lov.PUsr")
@Table(name = "USR")
public class PUsr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CUSRLOGNAME;
    private String CUSRNAME;
    private String CUSRPOSITION;

    /**
     * The annotations sit on the getters, so JPA reads and writes each column through the
     * accessors, and the login is the primary key.
     */
    @Id
    @Column(name = "CUSRLOGNAME")
    public String getCUSRLOGNAME() { return CUSRLOGNAME; }
    public void setCUSRLOGNAME(String val) { this.CUSRLOGNAME = val; }

    @Column(name = "CUSRNAME")
    public String getCUSRNAME() { return CUSRNAME; }
    public void setCUSRNAME(String val) { this.CUSRNAME = val; }

    @Column(name = "CUSRPOSITION")
    public String getCUSRPOSITION() { return CUSRPOSITION; }
    public void setCUSRPOSITION(String val) { this.CUSRPOSITION = val; }
}
