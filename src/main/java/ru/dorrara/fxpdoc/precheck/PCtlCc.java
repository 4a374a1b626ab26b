/*
 * JPA entity mapped to table CTL_CC, one row per set of control conditions, with string operators
 * and levels, an amount and optional CRECINN, CRECACC, CRECBIC, CPURPKEY and CDESCRIP text.
 * Mapping annotations sit on the getters, so property access is used. IDSMR and ROWID are excluded
 * from inserts and updates and marked DBReturningValue; ROWID serves as the identifier.
 */
package ru.dorrara.fxpdoc.precheck;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.dorrara.db.entity.DBReturningValue;

@Entity(name = "ru.dorrara.fxpdoc.precheck.PCtlCc")
@Table(name = "CTL_CC")

public class PCtlCc implements Serializable
{
    /**
     * Fixed serial version, so serialized instances stay compatible while this class keeps the
     * same number.
     */
    private static final long serialVersionUID = 16112021112031L;

    ///CRISKOPER
    private String CRISKOPER;
    /**
     * Required, up to 30 characters; EditCtlCcController offers its values from
     * ViewCtlCcController.OPERATIONS_LIST, as it does for CSUMOPER.
     */
    @Column(name = "CRISKOPER", nullable = false, length = 30)
    public String getCRISKOPER(){
        return CRISKOPER;
    }

    public void setCRISKOPER(String val){
        this.CRISKOPER = val;
    }

    ///CRISKLEVEL
    private String CRISKLEVEL;
    @Column(name = "CRISKLEVEL", nullable = false, length = 30)
    public String getCRISKLEVEL(){
        return CRISKLEVEL;
    }

    public void setCRISKLEVEL(String val){
        this.CRISKLEVEL = val;
    }

    ///CSUMOPER
    private String CSUMOPER;
    @Column(name = "CSUMOPER", nullable = false, length = 30)
    public String getCSUMOPER(){
        return CSUMOPER;
    }

    public void setCSUMOPER(String val){
        this.CSUMOPER = val;
    }

    ///MSUM
    private BigDecimal MSUM;
    /**
     * Required; JPA applies length only to string columns, so the 16 given here does not limit
     * this BigDecimal column.
     */
    @Column(name = "MSUM", nullable = false, length = 16)
    public BigDecimal getMSUM(){
        return MSUM;
    }

    public void setMSUM(BigDecimal val){
        this.MSUM = val;
    }


    ///CRECINN
    private String CRECINN;
    /**
     * This column and the text columns below omit nullable, so under JPA defaults they may be left
     * null.
     */
    @Column(name = "CRECINN", length = 12)
    public String getCRECINN()
    {
        return CRECINN;
    }

    public void setCRECINN(String val)
    {
        this.CRECINN = val;
    }

    ///CRECACC
    private String CRECACC;
    @Column(name = "CRECACC", length = 35)
    public String getCRECACC()
    {
        return CRECACC;
    }

    public void setCRECACC(String val)
    {
        this.CRECACC = val;
    }

    ///CRECBIC
    private String CRECBIC;
    @Column(name = "CRECBIC", length = 11)
    public String getCRECBIC()
    {
        return CRECBIC;
    }

    public void setCRECBIC(String val)
    {
        this.CRECBIC = val;
    }

    ///CPURPKEY 
    private String CPURPKEY;
    @Column(name = "CPURPKEY", length = 2000)
    public String getCPURPKEY()
    {
        return CPURPKEY;
    }

    public void setCPURPKEY(String val)
    {
        this.CPURPKEY = val;
    }

    ///CDESCRIP
    private String CDESCRIP;
    @Column(name = "CDESCRIP", length = 2000)
    public String getCDESCRIP()
    {
        return CDESCRIP;
    }

    public void setCDESCRIP(String val)
    {
        this.CDESCRIP = val;
    }

    ///IDSMR
    private String IDSMR;
    /**
     * Never written by inserts or updates; its value can come only from the database.
     */
    @DBReturningValue
    @Column(name = "IDSMR", nullable = false, insertable = false, updatable = false, length = 3)
    public String getIDSMR(){
        return IDSMR;
    }

    public void setIDSMR(String val){
        this.IDSMR = val;
    }

    ///ROWID
    private String ROWID;
    /**
     * ROWID is the identifier and is never inserted or updated, so a new object has no id until
     * the database supplies one.
     */
    @Id
    @DBReturningValue
    @Column(name = "ROWID", nullable = false, insertable = false, updatable = false)
    public String getROWID(){
        return ROWID;
    }

    public void setROWID(String val){
        this.ROWID = val;
    }
}
