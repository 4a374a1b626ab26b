/*
 * Holds the IDOC_REG.USE_ALTPRINT preference as a string, defaulting to N; is_UseAltPrint reports
 * true only for exactly "Y", so "y" or null read as false.
 */
package ru.dorrara.fxpdoc.ido;

import javax.persistence.Column;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

public class PIdoPrintOptions {
    private String UseAltPrint;

    public PIdoPrintOptions() {
    }

    @Column(name = "UseAltPrint")
    @Preference(dbName = "IDOC_REG.USE_ALTPRINT", type = PreferenceType.STANDARD, defaultValue = "N")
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
}
