/*
 * Processing arguments for a delete run. It adds a macro-backed flag, SmrDelArgument, which
 * decides whether a processing argument must be supplied.
 */
package ru.dorrara.fxpdoc.control;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity(name = "ru.dorrara.fxpdoc.control.PProcessingArgumentDelete")
public class PProcessingArgumentDelete extends PProcessingArgument {

    private static final long serialVersionUID = 1L;

    private String SmrDelArgument;

    public PProcessingArgumentDelete() { }

    /**
     * Builds the delete variant from a general argument by copying all of its base fields through
     * initFrom; SmrDelArgument starts as null.
     */
    public PProcessingArgumentDelete(PProcessingArgument p) {
        super();
        initFrom(p);
    }

    @Column(name = "SmrDelArgument", length = 1)
    @Preference(type = PreferenceType.MACRO, macroGetter = "UTIL.Get_Static.cSmrDel_Argument")
    public String getSmrDelArgument() {
        return this.SmrDelArgument;
    }

    public void setSmrDelArgument(String val) {
        this.SmrDelArgument = val;
    }

    /**
     * Only the value "1" requires an argument; null or any other value means no argument is
     * required.
     */
    @Transient
    public boolean isProcArgumentRequired(){
        return "1".equals(getSmrDelArgument());
    }
}
