/*
 * Card-1 option set built on POptionsCommon. It overrides five inherited getters only to attach
 * CARD1 preference names with default "0", and it attaches a macro setter to the view mode. The
 * stored values stay in the superclass. It adds a parse mode, which is the key with default "2",
 * and an include-stopped flag. Its role list is empty, unlike the card-2 options, which return one
 * role.
 */
package ru.dorrara.fxpdoc.document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity
public class POptions1 extends POptionsCommon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ParseMode;
    private String IncludeStopped;

    /**
     * Returns the superclass value unchanged; only the preference and column annotations are added
     * here.
     */
    @Override
    @Preference(dbName = "CARD1.PROC_MARKED_ONLY", defaultValue = "0")
    @Column(name = "MarkedOnly")
    public String getMarkedOnly() {
        return super.getMarkedOnly();
    }

    @Override
    @Preference(dbName = "CARD1.WRITEOFF_EDIT", defaultValue = "0")
    @Column(name = "WriteOffEdit")
    public String getWriteOffEdit() {
        return super.getWriteOffEdit();
    }

    /**
     * Column ChainPartSpis is bound to the preference CARD1.CHAIN_PART_ACCEPT. The card-2 options
     * use CARD2.CHAIN_PART_SPIS instead.
     */
    @Override
    @Preference(dbName = "CARD1.CHAIN_PART_ACCEPT", defaultValue = "0")
    @Column(name = "ChainPartSpis")
    public String getChainPartSpis() {
        return super.getChainPartSpis();
    }

    @Override
    @Preference(dbName = "CARD1.CONF_FULL_SPIS", defaultValue = "0")
    @Column(name = "ConfFullSpis")
    public String getConfFullSpis() {
        return super.getConfFullSpis();
    }

    @Override
    @Preference(dbName = "CARD1.TO_VCTRL2", defaultValue = "0")
    @Column(name = "ToVctrl2")
    public String getToVctrl2() {
        return super.getToVctrl2();
    }

    /**
     * View mode has only a macro setter, which passes the value as :p1 to PREF.Set_Preference
     * under CARD1.VIEW_MODE. No dbName or default is given here.
     */
    @Override
    @Preference(type = PreferenceType.MACRO, macroSetter = "PREF.Set_Preference ('CARD1.VIEW_MODE', :p1)")
    @Column(name = "ViewMode")
    public String getViewMode() {
        return super.getViewMode();
    }

    @Id
    @Preference(dbName = "CARD1.PARSE_MODE", defaultValue = "2")
    @Column(name = "ParseMode")
    public String getParseMode() {
        return ParseMode;
    }

    public void setParseMode(String parseMode) {
        ParseMode = parseMode;
    }

    @Preference(dbName = "CARD1.INCLUDE_STOPPED", defaultValue = "0")
    @Column(name = "IncludeStopped")
    public String getIncludeStopped() {
        return IncludeStopped;
    }

    public void setIncludeStopped(String includeStopped) {
        IncludeStopped = includeStopped;
    }

    /**
     * A new empty array on every call, so callers get no roles.
     */
    public String[] getRoleList() {
        return new String[0];
    }
}
