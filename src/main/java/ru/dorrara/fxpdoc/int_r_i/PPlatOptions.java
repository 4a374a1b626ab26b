/*
 * Holds the settings of the payment order application as a JPA entity read through its getters.
 * Numeric limits are Long, and most on/off settings are raw strings from their columns. Transient
 * is_ helpers turn these strings into flags by exact comparison, so the raw values stay as stored.
 * Several getters also carry a Preference key beside their column name.
 */
package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.utils.U;

/**
 * The entity name is the full class path string, so queries must use that string rather than the
 * simple class name.
 */
@Entity(name = "ru.dorrara.fxpdoc.int_r_i.PPlatOptions")
public class PPlatOptions implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Priority and the three maximum lengths are Long wrappers, so a missing column value stays
     * null instead of becoming zero.
     */
    private Long DefaultPriority;
    private Long MaxLenPurp;
    private Long MaxLenPay;
    private Long MaxLenRec;
    /**
     * The string settings keep the raw column text. Where an is_ helper exists, it is the single
     * place that interprets the value.
     */
    private String OverwriteUserDocNum;
    private String EnableWriteOffOnSetupCard;
    private String CtrlAutoFillAccAttrDisable;
    private String MultiBranchUser;
    private String OdbRedBalance;
    private String UseAltPrint;
    /**
     * The only Boolean column among the settings; it is read through isAllowChangeIdSmr rather
     * than a get method.
     */
    private Boolean AllowChangeIdSmr;
    private String  EditComms;
    private String  SaveRecipient;
    private String  UseTransitAcc;
    private String  ShowOkAccept;
    private String  ClearItem;
    private String  AccAAutoLov;
    private String  EnableCardOnEdit;
    private String  EnableDpOnEdit;
    private String  WarnCard01Always;
    private String  PrintCommsDoc;
    private String  PrintRep108XXX;
    private String  UseAutoNum;


    /**
     * Mapping annotations sit on getters, not fields, so JPA reads and writes these properties
     * through the accessors.
     */
    @Column(name = "DefaultPriority")
    public Long getDefaultPriority() {
        return DefaultPriority;
    }

    public void setDefaultPriority(Long DefaultPriority) {
        this.DefaultPriority = DefaultPriority;
    }

    @Column(name = "MaxLenPurp")
    public Long getMaxLenPurp() {
        return MaxLenPurp;
    }

    public void setMaxLenPurp(Long MaxLenPurp) {
        this.MaxLenPurp = MaxLenPurp;
    }

    @Column(name = "MaxLenPay")
    public Long getMaxLenPay() {
        return MaxLenPay;
    }

    public void setMaxLenPay(Long MaxLenPay) {
        this.MaxLenPay = MaxLenPay;
    }

    @Column(name = "MaxLenRec")
    public Long getMaxLenRec() {
        return MaxLenRec;
    }

    public void setMaxLenRec(Long MaxLenRec) {
        this.MaxLenRec = MaxLenRec;
    }

    @Column(name = "OverwriteUserDocNum")
    public String getOverwriteUserDocNum() {
        return OverwriteUserDocNum;
    }

    public void setOverwriteUserDocNum(String OverwriteUserDocNum) {
        this.OverwriteUserDocNum = OverwriteUserDocNum;
    }

    /**
     * The literal comes first in the comparison, so a null column gives false instead of an
     * exception. Lowercase "y" or "Y " with a space also give false.
     */
    @Transient
    public Boolean is_OverwriteUserDocNum() {
        return "Y".equals(getOverwriteUserDocNum());
    }

    @Column(name = "EnableWriteOffOnSetupCard")
    public String getEnableWriteOffOnSetupCard() {
        return EnableWriteOffOnSetupCard;
    }

    public void setEnableWriteOffOnSetupCard(String EnableWriteOffOnSetupCard) {
        this.EnableWriteOffOnSetupCard = EnableWriteOffOnSetupCard;
    }

    @Transient
    public Boolean is_EnableWriteOffOnSetupCard() {
        return "Y".equals(getEnableWriteOffOnSetupCard());
    }

    @Column(name = "CtrlAutoFillAccAttrDisable")
    public String getCtrlAutoFillAccAttrDisable() {
        return CtrlAutoFillAccAttrDisable;
    }

    public void setCtrlAutoFillAccAttrDisable(String CtrlAutoFillAccAttrDisable) {
        this.CtrlAutoFillAccAttrDisable = CtrlAutoFillAccAttrDisable;
    }

    @Transient
    public Boolean is_CtrlAutoFillAccAttrDisable() {
        return "Y".equals(getCtrlAutoFillAccAttrDisable());
    }

    /**
     * The identifier of this entity is the MultiBranchUser column value, not a numeric key.
     */
    @Id
    @Column(name = "MultiBranchUser")
    public String getMultiBranchUser() {
        return MultiBranchUser;
    }

    public void setMultiBranchUser(String MultiBranchUser) {
        this.MultiBranchUser = MultiBranchUser;
    }

    @Transient
    public Boolean is_MultiBranchUser() {
        return "Y".equals(getMultiBranchUser());
    }

    @Column(name = "OdbRedBalance")
    public String getOdbRedBalance() {
        return OdbRedBalance;
    }

    public void setOdbRedBalance(String OdbRedBalance) {
        this.OdbRedBalance = OdbRedBalance;
    }

    @Transient
    public Boolean is_OdbRedBalance() {
        return "Y".equals(getOdbRedBalance());
    }

    /**
     * Carries both a preference key and a column name. The is_ helper below applies the same "Y"
     * rule as the other flags.
     */
    @Preference(dbName = "IDOC_REG.USE_ALTPRINT")
    @Column(name = "UseAltPrint")
    public String getUseAltPrint() {
        return UseAltPrint;
    }

    public void setUseAltPrint(String UseAltPrint) {
        this.UseAltPrint = UseAltPrint;
    }

    @Transient
    public Boolean is_UseAltPrint() {
        return "Y".equals(getUseAltPrint());
    }

    /**
     * The getter passes the field together with Boolean.FALSE to U.nvl; the setter stores whatever
     * it receives, including null.
     */
    @Column(name = "AllowChangeIdSmr")
    public Boolean isAllowChangeIdSmr() {
        return (Boolean) U.nvl(AllowChangeIdSmr, Boolean.FALSE);
    }

    public void setAllowChangeIdSmr(Boolean val) {
        this.AllowChangeIdSmr = val;
    }

    /**
     * From here on, column names are uppercase with underscores and differ from the property
     * names, so renaming a property does not change its column. EditComms has no helper, so
     * callers read the raw string.
     */
    @Column(   name = "EDIT_COMMS")
    @Preference(dbName = "IDOC_REG.EDIT_COMMS")
    public String getEditComms() {
        return EditComms;
    }
    public void setEditComms(String EditComms) {
        this.EditComms = EditComms;
    }

    @Column(   name = "SAVE_RECIPIENT")
    @Preference(dbName = "IDOC_REG.SAVE_RECIPIENT")
    public String getSaveRecipient() {
        return SaveRecipient;
    }

    public void setSaveRecipient(String SaveRecipient) {
        this.SaveRecipient = SaveRecipient;
    }

    /**
     * SaveRecipient is not a Y/N setting: this helper is true only for the exact text "ASK", and
     * null or any other value gives false.
     */
    @Transient
    public Boolean is_SaveRecipientAsk() {
        return "ASK".equals(getSaveRecipient());
    }


    @Column(   name = "USE_TRANSIT_ACC")
    @Preference(dbName = "IDOC_REG.USE_TRANSIT_ACC")
    public String getUseTransitAcc() {
        return UseTransitAcc;
    }
    public void setUseTransitAcc(String UseTransitAcc) {
        this.UseTransitAcc = UseTransitAcc;
    }

    @Column(   name = "SHOW_OKACCEPT")
    @Preference(dbName = "IDOC_REG.SHOW_OKACCEPT")
    public String getShowOkAccept() {
        return ShowOkAccept;
    }
    public void setShowOkAccept(String ShowOkAccept) {
        this.ShowOkAccept = ShowOkAccept;
    }

    /**
     * Returns a primitive boolean, unlike the earlier helpers that return Boolean. The result is
     * still never null, since equals already yields a primitive.
     */
    @Transient
    public boolean is_ShowOkAccept() {
        return "Y".equals(getShowOkAccept());
    }

    @Column(   name = "CLEAR_ITEM")
    @Preference(dbName = "IDOC_REG.CLEAR_ITEM")
    public String getClearItem() {
        return ClearItem;
    }

    public void setClearItem(String ClearItem) {
        this.ClearItem = ClearItem;
    }

    /**
     * Matches "LIGHT" exactly and case-sensitively; "light" or null give false.
     */
    @Transient
    public boolean  is_ClearItemLight(){
        return "LIGHT".equals(getClearItem());
    }


    /**
     * AccAAutoLov, EnableCardOnEdit, EnableDpOnEdit and WarnCard01Always have no helpers here, so
     * each caller decides how to read their strings.
     */
    @Column(   name = "ACCA_AUTO_LOV")
    @Preference(dbName = "IDOC_REG.ACCA_AUTO_LOV")
    public String getAccAAutoLov() {
        return AccAAutoLov;
    }

    public void setAccAAutoLov(String AccAAutoLov) {
        this.AccAAutoLov = AccAAutoLov;
    }

    @Column(   name = "ENABLECARD_ON_EDIT")
    @Preference(dbName = "IDOC_REG.ENABLECARD_ON_EDIT")
    public String getEnableCardOnEdit() {
        return EnableCardOnEdit;
    }

    public void setEnableCardOnEdit(String EnableCardOnEdit) {
        this.EnableCardOnEdit = EnableCardOnEdit;
    }

    @Column(   name = "ENABLEDP_ON_EDIT")
    @Preference(dbName = "IDOC_REG.ENABLEDP_ON_EDIT")
    public String getEnableDpOnEdit() {
        return EnableDpOnEdit;
    }

    public void setEnableDpOnEdit(String EnableDpOnEdit) {
        this.EnableDpOnEdit = EnableDpOnEdit;
    }

    @Column(   name = "WARN_CARD01_ALWAYS")
    @Preference(dbName = "IDOC_REG.WARN_CARD01_ALWAYS")
    public String getWarnCard01Always() {
        return WarnCard01Always;
    }

    public void setWarnCard01Always(String WarnCard01Always) {
        this.WarnCard01Always = WarnCard01Always;
    }

    @Column(   name = "PRINT_COMMS_DOC")
    @Preference(dbName = "IDOC_REG.PRINT_COMMS_DOC")
    public String getPrintCommsDoc() {
        return PrintCommsDoc;
    }

    public void setPrintCommsDoc(String PrintCommsDoc) {
        this.PrintCommsDoc = PrintCommsDoc;
    }

    @Transient
    public boolean  is_PrintCommsDoc(){
        return "Y".equals(getPrintCommsDoc());
    }


    /**
     * PrintRep108XXX has no helper, unlike PrintCommsDoc just above.
     */
    @Column(   name = "PRINT_REP108XXX")
    @Preference(dbName = "IDOC_REG.PRINT_REP108XXX")
    public String getPrintRep108XXX() {
        return PrintRep108XXX;
    }

    public void setPrintRep108XXX(String PrintRep108XXX) {
        this.PrintRep108XXX = PrintRep108XXX;
    }
    /**
     * USE_AUTO_NUM has a column but no Preference key, unlike the settings before it.
     */
    @Column(name = "USE_AUTO_NUM")
    public String getUseAutoNum() {
        return UseAutoNum;
    }
    public void setUseAutoNum(final String UseAutoNum) {
        this.UseAutoNum = UseAutoNum;
    }

}
