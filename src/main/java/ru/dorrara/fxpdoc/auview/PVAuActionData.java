/*
 * Maps rows of the V_AU_ACTION_DATA view, where each row joins one changed field of an audited
 * action with the details of that action. The inherited IACTION_ID, CFIELD, old value and new
 * value describe the field. The columns added here say when and by whom the change was made, from
 * which machine, program, module, session and IP address, on which table and row, and with which
 * two key values. Identity stays the inherited pair of IACTION_ID and CFIELD; every column added
 * here is a plain attribute.
 */
package ru.dorrara.fxpdoc.auview;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity(name = "ru.dorrara.fxpdoc.auview.PVAuActionData")
@Table(name = "V_AU_ACTION_DATA")
public class PVAuActionData extends PVAuData {

    private static final long serialVersionUID = 1L;

    private LocalDateTime DAUDDATE;
    private String CAUDUSER;
    private String CTABLE;
    private String CAUDMACHINE;
    private String CAUDPROGRAM;
    private String CAUDOPERATION;
    private String RROWID;
    private String CAUDACTION;
    private String CAUDMODULE;
    private Long IAUDSESSION;
    private String CAUDIP_ADDRESS;
    private String ID_NUM;
    private String ID_ANUM;

    @Column(name = "DAUDDATE")
    public LocalDateTime getDAUDDATE() {
        return DAUDDATE;
    }

    public void setDAUDDATE(LocalDateTime val) {
        this.DAUDDATE = val;
    }

    @Column(name = "CAUDUSER", length = 32)
    public String getCAUDUSER() {
        return CAUDUSER;
    }

    public void setCAUDUSER(String val) {
        this.CAUDUSER = val;
    }

    @Column(name = "CTABLE", length = 64)
    public String getCTABLE() {
        return CTABLE;
    }

    public void setCTABLE(String val) {
        this.CTABLE = val;
    }

    @Column(name = "CAUDMACHINE", length = 64)
    public String getCAUDMACHINE() {
        return CAUDMACHINE;
    }

    public void setCAUDMACHINE(String val) {
        this.CAUDMACHINE = val;
    }

    @Column(name = "CAUDPROGRAM", length = 64)
    public String getCAUDPROGRAM() {
        return CAUDPROGRAM;
    }

    public void setCAUDPROGRAM(String val) {
        this.CAUDPROGRAM = val;
    }

    /**
     * The column length of 1 means the operation is stored as a single-character code.
     */
    @Column(name = "CAUDOPERATION", length = 1)
    public String getCAUDOPERATION() {
        return CAUDOPERATION;
    }

    public void setCAUDOPERATION(String val) {
        this.CAUDOPERATION = val;
    }

    /**
     * Insertable and updatable are both false, so the provider leaves this column out of any
     * INSERT or UPDATE it issues and only fills it when reading rows.
     */
    @Column(name = "RROWID", insertable = false, updatable = false)
    public String getRROWID() {
        return RROWID;
    }

    public void setRROWID(String val) {
        this.RROWID = val;
    }

    @Column(name = "CAUDACTION", length = 48)
    public String getCAUDACTION() {
        return CAUDACTION;
    }

    public void setCAUDACTION(String val) {
        this.CAUDACTION = val;
    }

    @Column(name = "CAUDMODULE", length = 48)
    public String getCAUDMODULE() {
        return CAUDMODULE;
    }

    public void setCAUDMODULE(String val) {
        this.CAUDMODULE = val;
    }

    @Column(name = "IAUDSESSION", length = 38)
    public Long getIAUDSESSION() {
        return IAUDSESSION;
    }

    public void setIAUDSESSION(Long val) {
        this.IAUDSESSION = val;
    }

    @Column(name = "CAUDIP_ADDRESS", length = 30)
    public String getCAUDIP_ADDRESS() {
        return CAUDIP_ADDRESS;
    }

    public void setCAUDIP_ADDRESS(String val) {
        this.CAUDIP_ADDRESS = val;
    }

    /**
     * ID_NUM and ID_ANUM hold key values as text of up to 250 characters each, whatever the key's
     * type in the audited table.
     */
    @Column(name = "ID_NUM", length = 250)
    public String getID_NUM() {
        return ID_NUM;
    }

    public void setID_NUM(String val) {
        this.ID_NUM = val;
    }

    @Column(name = "ID_ANUM", length = 250)
    public String getID_ANUM() {
        return ID_ANUM;
    }

    public void setID_ANUM(String val) {
        this.ID_ANUM = val;
    }
}
