/*
 * Card-2 option set that mirrors the card-1 options. It has the same five overridden getters under
 * CARD2 names with default "0" and the same view-mode macro setter, here writing CARD2.VIEW_MODE.
 * It adds red-balance control (the key, default "1"), P_SPIS control, edit-to-user-control and
 * make-comms-on-back flags, and a BigDecimal P_SPIS amount. Two of the string flags also have
 * boolean helpers that match exactly "1". Its role list holds the single ODB_RED_BALANCE role.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity
public class POptions2 extends POptionsCommon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CtlRedBalance;
    private String CtlPSpis;
    private String EditToUserCtrl;
    private String MakeCommsOnBack;
    private BigDecimal PSpis;


    /**
     * Role name returned by getRoleList.
     */
    public static final String ODB_RED_BALANCE = "ODB_RED_BALANCE";


    /**
     * Public no-argument constructor, which JPA needs for the entity.
     */
    public POptions2() {

    }

    /**
     * The marked-only preference is CARD2.MARKED_ONLY, while the card-1 options use
     * CARD1.PROC_MARKED_ONLY. The names differ per card even though the property is shared.
     */
    @Override
    @Preference(dbName = "CARD2.MARKED_ONLY", defaultValue = "0")
    @Column(name = "MarkedOnly")
    public String getMarkedOnly() {
        return super.getMarkedOnly();
    }

    @Override
    @Preference(dbName = "CARD2.WRITEOFF_EDIT", defaultValue = "0")
    @Column(name = "WriteOffEdit")
    public String getWriteOffEdit() {
        return super.getWriteOffEdit();
    }

    @Override
    @Preference(dbName = "CARD2.CHAIN_PART_SPIS", defaultValue = "0")
    @Column(name = "ChainPartSpis")
    public String getChainPartSpis() {
        return super.getChainPartSpis();
    }

    @Override
    @Preference(dbName = "CARD2.CONF_FULL_SPIS", defaultValue = "0")
    @Column(name = "ConfFullSpis")
    public String getConfFullSpis() {
        return super.getConfFullSpis();
    }

    @Override
    @Preference(dbName = "CARD2.TO_VCTRL2", defaultValue = "0")
    @Column(name = "ToVctrl2")
    public String getToVctrl2() {
        return super.getToVctrl2();
    }

    @Override
    @Preference(type = PreferenceType.MACRO, macroSetter = "PREF.Set_Preference ('CARD2.VIEW_MODE', :p1)")
    @Column(name = "ViewMode")
    public String getViewMode() {
        return super.getViewMode();
    }

    @Id
    @Preference(dbName = "CARD2.RED_BALANCE", defaultValue = "1")
    @Column(name = "CtlRedBalance")
    public String getCtlRedBalance() {
        return CtlRedBalance;
    }

    @Transient
    public boolean is_CtlRedBalance() {
        // True only for exactly "1"; null, "0" and any other string give false.
        return "1".equals(getCtlRedBalance());
    }

    public void setCtlRedBalance(String ctlRedBalance) {
        CtlRedBalance = ctlRedBalance;
    }

    @Preference(dbName = "CARD2.CTL_P_SPIS", defaultValue = "0")
    @Column(name = "CtlPSpis")
    public String getCtlPSpis() {
        return CtlPSpis;
    }

    @Transient
    public boolean is_CtlPSpis() {
        // Same exact match on "1" for the P_SPIS control flag.
        return "1".equals(getCtlPSpis());
    }

    public void setCtlPSpis(String ctlPSpis) {
        CtlPSpis = ctlPSpis;
    }

    @Preference(dbName = "CARD2.EDIT_TOUSERCTRL", defaultValue = "0")
    @Column(name = "EditToUserCtrl")
    public String getEditToUserCtrl() {
        return EditToUserCtrl;
    }

    public void setEditToUserCtrl(String editToUserCtrl) {
        EditToUserCtrl = editToUserCtrl;
    }

    @Preference(dbName = "CARD2.MAKECOMMS_ON_BACK", defaultValue = "1")
    @Column(name = "MakeCommsOnBack")
    public String getMakeCommsOnBack() {
        return MakeCommsOnBack;
    }

    public void setMakeCommsOnBack(String makeCommsOnBack) {
        MakeCommsOnBack = makeCommsOnBack;
    }

    /**
     * The amount's preference default is written as the string "0", although the property type is
     * BigDecimal.
     */
    @Preference(dbName = "CARD2.P_SPIS", defaultValue = "0")
    @Column(name = "PSpis")
    public BigDecimal getPSpis() {
        return PSpis;
    }

    public void setPSpis(BigDecimal pSpis) {
        PSpis = pSpis;
    }

    /**
     * Builds a new one-element array on each call, so a caller changing it does not affect later
     * results.
     */
    public String[] getRoleList() {
        return new String[]{ODB_RED_BALANCE};
    }
}
