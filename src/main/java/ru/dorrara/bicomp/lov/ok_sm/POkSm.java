/*
 * Maps a row of table OK_SM to a JPA entity keyed by the digital country code, with the two-letter
 * code and the name as further string columns; POkSmBnk and POkSmCus extend it as separate
 * entities over the same table.
 */
package ru.dorrara.bicomp.lov.ok_sm;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A country of the countries' classifier by its digital code, with its letter code and name.
 */
@Entity(name = "ru.dorrara.bicomp.lov.ok_sm.POkSm")
@Table(name = "OK_SM")
public class POkSm implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CCNTDIGITAL;
    private String CCNTALFA2;
    private String CCNTNAME;

    @Id
    @Column(name = "CCNTDIGITAL")
    public String getCCNTDIGITAL() { return CCNTDIGITAL; }
    public void setCCNTDIGITAL(String val) { this.CCNTDIGITAL = val; }

    @Column(name = "CCNTALFA2")
    public String getCCNTALFA2() { return CCNTALFA2; }
    public void setCCNTALFA2(String val) { this.CCNTALFA2 = val; }

    @Column(name = "CCNTNAME")
    public String getCCNTNAME() { return CCNTNAME; }
    public void setCCNTNAME(String val) { this.CCNTNAME = val; }
}
