/*
 * Entity mapped straight to table FUC, holding a name and three document text fields.
 * PCustomerAttrLov offers it as the first of its lists and copies the four fields one to one into
 * PCustomerAttr. The name is the identifier, so rows that share a name map to one identity.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.lov.PFuc")
@Table(name = "FUC")
public class PFuc implements Serializable {
    private static final long serialVersionUID = 13112018141111L;

    private String CFUCNAME;
    private String CFUCDOC;
    private String CFUCSERNUM;
    private String CFUCPOLICE;

    public PFuc() {
        super();
    }

    @Id
    @Column(name = "CFUCNAME", length = 512)
    public String getCFUCNAME() {
        return CFUCNAME;
    }

    public void setCFUCNAME(String val) {
        this.CFUCNAME = val;
    }


    @Column(name = "CFUCDOC", length = 256)
    public String getCFUCDOC() {
        return CFUCDOC;
    }

    public void setCFUCDOC(String val) {
        this.CFUCDOC = val;
    }


    @Column(name = "CFUCSERNUM", length = 256)
    public String getCFUCSERNUM() {
        return CFUCSERNUM;
    }

    public void setCFUCSERNUM(String val) {
        this.CFUCSERNUM = val;
    }


    @Column(name = "CFUCPOLICE", length = 256)
    public String getCFUCPOLICE() {
        return CFUCPOLICE;
    }

    public void setCFUCPOLICE(String val) {
        this.CFUCPOLICE = val;
    }

}
