/*
 * Preference bundle with a single active-actions value, read through a macro expression, plus the
 * one action code this bundle lists.
 */
package ru.dorrara.fxpdoc.cdcc;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.OdbActionBundle;
import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

public class PActiveActions extends OdbActionBundle {

    private String ActiveActions;

    /**
     * The value comes from the macro expression rather than from a plain stored column.
     */
    @Preference(type = PreferenceType.MACRO, macroGetter = "SYS.DIUTIL.bool_to_int (EODG.CheckActiveActions)")
    @Column(name = "ActiveActions")
    public String getActiveActions() {
        return ActiveActions;
    }

    public void setActiveActions(String ActiveActions) {
        this.ActiveActions = ActiveActions;
    }

    public boolean is_ActiveActions() {
        // Only the exact string "1" counts as true; null, "0" or any other text gives false.
        return "1".equals(getActiveActions());
    }

    /** Код действия параллельного выполнения */
    public static final int PARALLEL_EXECUTE = 5286;

    @Override
    public int[] getActionList() {
        // A new array is built on each call, holding only PARALLEL_EXECUTE.
        return new int[]{PARALLEL_EXECUTE};
    }

}
