package ru.dorrara.bicomp.pref.column;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/**
 * Options that carry the bank's mode of checking names against the lists of extremists
 * ("Y": checked, "N": not), one value for all users.
 */
public interface ICheckExtremistMode extends IPreferenceColumn {

    @Preference(dbName = "IDOC.CHECK_EXTREMIST_MODE", type = PreferenceType.GLOBAL, defaultValue = "Y")
    @Column(name = "CheckExtremistMode")
    default String getCheckExtremistMode() {
        // Null until a value is set under this key.
        return getPreferenceColumn("CheckExtremistMode");
    }

    default void setCheckExtremistMode(String val) {
        setPreferenceColumn("CheckExtremistMode", val);
    }
}
