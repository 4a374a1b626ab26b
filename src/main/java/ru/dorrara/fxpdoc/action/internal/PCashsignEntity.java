/*
 * Holds the whole state of the PCashsign form as one JPA-annotated bean. EditCashsignController
 * receives it as "local" from "init" and wraps it in an FXEntity that is read by property name,
 * for example by the TEXT labels and the CashsignLov parameters. The whole bean goes back to
 * "onOK" and, as "local_in", to "En_Affirm", whose "local_out" is copied onto it. Renaming a
 * property therefore breaks those lookups by name.
 */
package ru.dorrara.fxpdoc.action.internal;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The entity name is set to the fully qualified class name rather than JPA's default, the simple
 * class name.
 */
@Entity(name = "ru.dorrara.fxpdoc.action.internal.PCashsignEntity")
public class PCashsignEntity implements Serializable {

    /**
     * Explicit serial version; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 24122020104533L;

    /**
     * Field, property and column names are identical, and getProperty("BO1") and the LOV's
     * PARAMETER.P_BO1 rely on that.
     */
    private Long BO1;
    private String BO1_NAME;
    /**
     * One-character value edited through the AFFIRM JInvCheckBoxString; any change sends the
     * entity to "En_Affirm".
     */
    private String AFFIRM;
    /**
     * Post and name pairs such as these are written by the CashsignLov bound to the controls with
     * the same names.
     */
    private String AFFIRM_POST;
    private String AFFIRM_FIO;
    /**
     * Like the other _NO_OPER and _NO_AFFIRM values, this is a one-character column carried
     * through the "init", "En_Affirm" and "onOK" exchanges.
     */
    private String AFFIRM_NO_OPER;
    private String CASHIER_NO_OPER;
    private String CASHIER_29_NO_OPER;
    private String CASHIER_NO_AFFIRM;
    private String CASHIER_29_NO_AFFIRM;
    private String P_USER;
    private String CTRNIDOPEN;
    private String CTRNCASHIER;
    private String CTRNIDAFFIRM;
    /**
     * Each CashsignLov reads this and USE_SHORT_FIO from the entity as LOCAL.USE_SHORT_POSITION
     * and LOCAL.USE_SHORT_FIO when the picker is built.
     */
    private String USE_SHORT_POSITION;
    private String USE_SHORT_FIO;
    /**
     * Wrapper Long, so a value the server leaves unset stays null instead of turning into 0.
     */
    private Long ISCASHD;
    private Long ISCASHC;
    private Long ISBONNSD;
    private Long ISBONNSC;
    private String CASHIER_CRED_29;
    /**
     * TEXT1 to TEXT6 are displayed by label text bindings on JInvLabel controls whose ids are
     * these names.
     */
    private String TEXT1;
    private String TEXT2;
    private String TEXT3;
    private String TEXT4;
    private String TEXT5;
    private String TEXT6;
    private String CASHIER_POST_29_20;
    private String CASHIER_FIO_29_20;
    private String CASHIER_POST_29_18;
    private String CASHIER_FIO_29_18;
    private String OPER_POST;
    private String OPER_FIO;
    /**
     * CASHIER_POST and CASHIER_FIO share one declaration but are mapped by separate getters below.
     */
    private String CASHIER_POST, CASHIER_FIO;
    private String FLAG_ERR_OPEN;
    private String EVENING_CASH;
    /**
     * parseItemsOpt skips option strings ending in LOCAL.STORE_SET, so that option never enables,
     * disables, shows or hides a control.
     */
    private String STORE_SET;
    private Long CHANGE_FLAG;

    @Id
    @Column(name = "BO1", length = 38)
    public Long getBO1() {
        return BO1;
    }

    public void setBO1(Long val) {
        this.BO1 = val;
    }

    @Column(name = "BO1_NAME", length = 500)
    public String getBO1_NAME() {
        return BO1_NAME;
    }

    public void setBO1_NAME(String val) {
        this.BO1_NAME = val;
    }

    @Column(name = "AFFIRM", length = 1)
    public String getAFFIRM() {
        return AFFIRM;
    }

    public void setAFFIRM(String val) {
        this.AFFIRM = val;
    }

    @Column(name = "AFFIRM_POST", length = 500)
    public String getAFFIRM_POST() {
        return AFFIRM_POST;
    }

    public void setAFFIRM_POST(String val) {
        this.AFFIRM_POST = val;
    }

    @Column(name = "AFFIRM_FIO", length = 500)
    public String getAFFIRM_FIO() {
        return AFFIRM_FIO;
    }

    public void setAFFIRM_FIO(String val) {
        this.AFFIRM_FIO = val;
    }

    @Column(name = "AFFIRM_NO_OPER", length = 1)
    public String getAFFIRM_NO_OPER() {
        return AFFIRM_NO_OPER;
    }

    public void setAFFIRM_NO_OPER(String val) {
        this.AFFIRM_NO_OPER = val;
    }

    @Column(name = "CASHIER_NO_OPER", length = 1)
    public String getCASHIER_NO_OPER() {
        return CASHIER_NO_OPER;
    }

    public void setCASHIER_NO_OPER(String val) {
        this.CASHIER_NO_OPER = val;
    }

    @Column(name = "CASHIER_29_NO_OPER", length = 1)
    public String getCASHIER_29_NO_OPER() {
        return CASHIER_29_NO_OPER;
    }

    public void setCASHIER_29_NO_OPER(String val) {
        this.CASHIER_29_NO_OPER = val;
    }

    @Column(name = "CASHIER_NO_AFFIRM", length = 1)
    public String getCASHIER_NO_AFFIRM() {
        return CASHIER_NO_AFFIRM;
    }

    public void setCASHIER_NO_AFFIRM(String val) {
        this.CASHIER_NO_AFFIRM = val;
    }

    @Column(name = "CASHIER_29_NO_AFFIRM", length = 1)
    public String getCASHIER_29_NO_AFFIRM() {
        return CASHIER_29_NO_AFFIRM;
    }

    public void setCASHIER_29_NO_AFFIRM(String val) {
        this.CASHIER_29_NO_AFFIRM = val;
    }

    /**
     * Here P_USER is limited to 30 characters, while the P_USER in PCashsign has no length given.
     */
    @Column(name = "P_USER", length = 30)
    public String getP_USER() {
        return P_USER;
    }

    public void setP_USER(String val) {
        this.P_USER = val;
    }

    @Column(name = "CTRNIDOPEN", length = 30)
    public String getCTRNIDOPEN() {
        return CTRNIDOPEN;
    }

    public void setCTRNIDOPEN(String val) {
        this.CTRNIDOPEN = val;
    }

    @Column(name = "CTRNCASHIER", length = 30)
    public String getCTRNCASHIER() {
        return CTRNCASHIER;
    }

    public void setCTRNCASHIER(String val) {
        this.CTRNCASHIER = val;
    }

    @Column(name = "CTRNIDAFFIRM", length = 30)
    public String getCTRNIDAFFIRM() {
        return CTRNIDAFFIRM;
    }

    public void setCTRNIDAFFIRM(String val) {
        this.CTRNIDAFFIRM = val;
    }

    @Column(name = "USE_SHORT_POSITION", length = 1)
    public String getUSE_SHORT_POSITION() {
        return USE_SHORT_POSITION;
    }

    public void setUSE_SHORT_POSITION(String val) {
        this.USE_SHORT_POSITION = val;
    }

    @Column(name = "USE_SHORT_FIO", length = 1)
    public String getUSE_SHORT_FIO() {
        return USE_SHORT_FIO;
    }

    public void setUSE_SHORT_FIO(String val) {
        this.USE_SHORT_FIO = val;
    }

    @Column(name = "ISCASHD", length = 38)
    public Long getISCASHD() {
        return ISCASHD;
    }

    public void setISCASHD(Long val) {
        this.ISCASHD = val;
    }

    @Column(name = "ISCASHC", length = 38)
    public Long getISCASHC() {
        return ISCASHC;
    }

    public void setISCASHC(Long val) {
        this.ISCASHC = val;
    }

    @Column(name = "ISBONNSD", length = 38)
    public Long getISBONNSD() {
        return ISBONNSD;
    }

    public void setISBONNSD(Long val) {
        this.ISBONNSD = val;
    }

    @Column(name = "ISBONNSC", length = 38)
    public Long getISBONNSC() {
        return ISBONNSC;
    }

    public void setISBONNSC(Long val) {
        this.ISBONNSC = val;
    }

    @Column(name = "CASHIER_CRED_29", length = 30)
    public String getCASHIER_CRED_29() {
        return CASHIER_CRED_29;
    }

    public void setCASHIER_CRED_29(String val) {
        this.CASHIER_CRED_29 = val;
    }

    /**
     * TEXT columns allow 250 characters, half of the 500 given to the post and name columns.
     */
    @Column(name = "TEXT1", length = 250)
    public String getTEXT1() {
        return TEXT1;
    }

    public void setTEXT1(String val) {
        this.TEXT1 = val;
    }

    @Column(name = "TEXT2", length = 250)
    public String getTEXT2() {
        return TEXT2;
    }

    public void setTEXT2(String val) {
        this.TEXT2 = val;
    }

    @Column(name = "TEXT3", length = 250)
    public String getTEXT3() {
        return TEXT3;
    }

    public void setTEXT3(String val) {
        this.TEXT3 = val;
    }

    @Column(name = "TEXT4", length = 250)
    public String getTEXT4() {
        return TEXT4;
    }

    public void setTEXT4(String val) {
        this.TEXT4 = val;
    }

    @Column(name = "TEXT5", length = 250)
    public String getTEXT5() {
        return TEXT5;
    }

    public void setTEXT5(String val) {
        this.TEXT5 = val;
    }

    @Column(name = "TEXT6", length = 250)
    public String getTEXT6() {
        return TEXT6;
    }

    public void setTEXT6(String val) {
        this.TEXT6 = val;
    }

    /**
     * Filled by the CashsignLov on F9_CASHIER_POST_29_20, which writes the row's position here and
     * its name into CASHIER_FIO_29_20.
     */
    @Column(name = "CASHIER_POST_29_20", length = 500)
    public String getCASHIER_POST_29_20() {
        return CASHIER_POST_29_20;
    }

    public void setCASHIER_POST_29_20(String val) {
        this.CASHIER_POST_29_20 = val;
    }

    @Column(name = "CASHIER_FIO_29_20", length = 500)
    public String getCASHIER_FIO_29_20() {
        return CASHIER_FIO_29_20;
    }

    public void setCASHIER_FIO_29_20(String val) {
        this.CASHIER_FIO_29_20 = val;
    }

    @Column(name = "CASHIER_POST_29_18", length = 500)
    public String getCASHIER_POST_29_18() {
        return CASHIER_POST_29_18;
    }

    public void setCASHIER_POST_29_18(String val) {
        this.CASHIER_POST_29_18 = val;
    }

    @Column(name = "CASHIER_FIO_29_18", length = 500)
    public String getCASHIER_FIO_29_18() {
        return CASHIER_FIO_29_18;
    }

    public void setCASHIER_FIO_29_18(String val) {
        this.CASHIER_FIO_29_18 = val;
    }

    @Column(name = "OPER_POST", length = 500)
    public String getOPER_POST() {
        return OPER_POST;
    }

    public void setOPER_POST(String val) {
        this.OPER_POST = val;
    }

    @Column(name = "OPER_FIO", length = 500)
    public String getOPER_FIO() {
        return OPER_FIO;
    }

    public void setOPER_FIO(String val) {
        this.OPER_FIO = val;
    }

    @Column(name = "CASHIER_POST", length = 500)
    public String getCASHIER_POST() {
        return CASHIER_POST;
    }

    public void setCASHIER_POST(String val) {
        this.CASHIER_POST = val;
    }

    @Column(name = "CASHIER_FIO", length = 500)
    public String getCASHIER_FIO() {
        return CASHIER_FIO;
    }

    public void setCASHIER_FIO(String val) {
        this.CASHIER_FIO = val;
    }

    @Column(name = "FLAG_ERR_OPEN", length = 30)
    public String getFLAG_ERR_OPEN() {
        return FLAG_ERR_OPEN;
    }

    public void setFLAG_ERR_OPEN(String val) {
        this.FLAG_ERR_OPEN = val;
    }

    @Column(name = "EVENING_CASH", length = 30)
    public String getEVENING_CASH() {
        return EVENING_CASH;
    }

    public void setEVENING_CASH(String val) {
        this.EVENING_CASH = val;
    }

    /**
     * One-character column, like the flags, copied back from "local_out" with every other
     * property.
     */
    @Column(name = "STORE_SET", length = 1)
    public String getSTORE_SET() {
        return STORE_SET;
    }

    public void setSTORE_SET(String val) {
        this.STORE_SET = val;
    }

    /**
     * Wrapper Long like the IS values, so an absent value stays null.
     */
    @Column(name = "CHANGE_FLAG", length = 38)
    public Long getCHANGE_FLAG() {
        return CHANGE_FLAG;
    }

    public void setCHANGE_FLAG(Long val) {
        this.CHANGE_FLAG = val;
    }

}
