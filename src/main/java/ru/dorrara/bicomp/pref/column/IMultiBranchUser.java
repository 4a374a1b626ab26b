/*
 * Keeps the multi-branch flag under the column name MultiBranchUser and turns it into a boolean
 * for callers.
 */
package ru.dorrara.bicomp.pref.column;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/** Options that tell whether the user works in more than one branch ("Y"/"N"). */
public interface IMultiBranchUser extends IPreferenceColumn {

    @Preference(type = PreferenceType.MACRO, macroGetter = "UTIL.Is_MultiBranchUser")
    @Column(name = "MultiBranchUser")
    default String getMultiBranchUser() {
        return getPreferenceColumn("MultiBranchUser");
    }

    default void setMultiBranchUser(String val) {
        setPreferenceColumn("MultiBranchUser", val);
    }

    /**
     * True only for exactly "Y"; null, "N" or any other text, including lowercase "y", give false.
     */
    default boolean is_MultiBranchUser() {
        return "Y".equals(getMultiBranchUser());
    }
}
