/*
 * Holder for options used when checking a transaction's visa. Its single AccessAudit flag uses the
 * same macro expression as the pre-check options.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

/**
 * Опции для проверки операции
 */
public class PTrnVisDocOptions {

    private String AccessAudit;

    /**
     * The value is a string, expected to be the 'Y' or 'N' literal that the expression produces,
     * not a boolean.
     */
    @Column(name = "AccessAudit")
    @Preference(type = PreferenceType.MACRO, macroGetter = "IIF (AUDITING.ACCESS_AUDIT (USER), 'Y', 'N', 'N')")
    public String getAccessAudit() { return AccessAudit; }

    public void setAccessAudit(String AccessAudit) { this.AccessAudit = AccessAudit; }
    
}
