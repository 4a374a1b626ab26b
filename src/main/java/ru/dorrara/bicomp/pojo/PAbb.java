package ru.dorrara.bicomp.pojo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

/**
 * A code of one list of codes (the list named by its column, e.g. a state column of the documents) with its text. Loaded for one list: its parameter 0 names the list.
 */
@Entity(name = "ru.dorrara.bicomp.pojo.PAbb")
@Table(name = "ABB")
@NamedNativeQuery(name = "ru.dorrara.bicomp.pojo.PAbb", query = "SELECT CABBCOL, CABBVAL, CABBNAME FROM ABB WHERE CABBCOL = ?")
public class PAbb implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CABBCOL;
    private String CABBVAL;
    private String CABBNAME;

    @Column(name = "CABBCOL")
    public String getCABBCOL() { return CABBCOL; }
    public void setCABBCOL(String val) { this.CABBCOL = val; }

    /**
     * Only CABBVAL is the key, so a value is unique only within one list. The query's CABBCOL = ?
     * keeps each load to one list.
     */
    @Id
    @Column(name = "CABBVAL")
    public String getCABBVAL() { return CABBVAL; }
    public void setCABBVAL(String val) { this.CABBVAL = val; }

    @Column(name = "CABBNAME")
    public String getCABBNAME() { return CABBNAME; }
    public void setCABBNAME(String val) { this.CABBNAME = val; }
}
