/*
 * Entity mapped to table INCASS_LIST, holding an id, a type letter, three name parts and document
 * details: name, date, series, number and issuer. PCustomerAttrLov offers it as its second list,
 * filtered to CTYPE 'I'. It joins the name parts, and then the series with the number, using
 * single spaces and skipping nulls. The date, when present, is formatted and placed before the
 * issuer text.
 */
package ru.dorrara.fxpdoc.lov;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.lov.PIncassList")
@Table(name = "INCASS_LIST")
public class PIncassList implements Serializable {
    private static final long serialVersionUID = 13112018143002L;

    private String CTYPE;
    private Long IINCID;
    private String CINCFAMILY;
    private String CINCNAME;
    private String CINCSECNAME;
    private String CINCDOCNAME;
    private LocalDate DINCDOCDATE;
    private String CINCDOCSER;
    private String CINCDOCNUM;
    private String CINCWHO;

    public PIncassList() {
        super();
    }

    /**
     * A non-null single character that the lookup filters on.
     */
    @Column(name = "CTYPE", nullable = false, length = 1)
    public String getCTYPE() {
        return CTYPE;
    }

    public void setCTYPE(String val) {
        this.CTYPE = val;
    }


    /**
     * The id is the identifier, which is why the lookup uses Long as its key type.
     */
    @Id
    @Column(name = "IINCID", nullable = false, length = 6)
    public Long getIINCID() {
        return IINCID;
    }

    public void setIINCID(Long val) {
        this.IINCID = val;
    }


    @Column(name = "CINCFAMILY", length = 255)
    public String getCINCFAMILY() {
        return CINCFAMILY;
    }

    public void setCINCFAMILY(String val) {
        this.CINCFAMILY = val;
    }

    @Column(name = "CINCNAME", length = 255)
    public String getCINCNAME() {
        return CINCNAME;
    }

    public void setCINCNAME(String val) {
        this.CINCNAME = val;
    }

    @Column(name = "CINCSECNAME", length = 255)
    public String getCINCSECNAME() {
        return CINCSECNAME;
    }

    public void setCINCSECNAME(String val) {
        this.CINCSECNAME = val;
    }

    @Column(name = "CINCDOCNAME", length = 512)
    public String getCINCDOCNAME() {
        return CINCDOCNAME;
    }

    public void setCINCDOCNAME(String val) {
        this.CINCDOCNAME = val;
    }

    /**
     * May be null, in which case PCustomerAttrLov uses the issuer text alone.
     */
    @Column(name = "DINCDOCDATE")
    public LocalDate getDINCDOCDATE() {
        return DINCDOCDATE;
    }

    public void setDINCDOCDATE(LocalDate val) {
        this.DINCDOCDATE = val;
    }


    @Column(name = "CINCDOCSER", length = 64)
    public String getCINCDOCSER() {
        return CINCDOCSER;
    }

    public void setCINCDOCSER(String val) {
        this.CINCDOCSER = val;
    }


    @Column(name = "CINCDOCNUM", length = 64)
    public String getCINCDOCNUM() {
        return CINCDOCNUM;
    }

    public void setCINCDOCNUM(String val) {
        this.CINCDOCNUM = val;
    }


    @Column(name = "CINCWHO", length = 1024)
    public String getCINCWHO() {
        return CINCWHO;
    }

    public void setCINCWHO(String val) {
        this.CINCWHO = val;
    }

}
