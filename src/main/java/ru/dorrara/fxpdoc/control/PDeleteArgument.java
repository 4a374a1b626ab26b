/*
 * Carries the settings for a delete operation: a mode of SINGLE or MARKED, a count, an argument
 * text and a flag that says whether that argument is required. It also holds an optional callback
 * over EditDeleteArgumentController for custom handling. The argument text and the flag are
 * annotated as preferences: the text through a key built from a form-name pattern, and the flag
 * through a macro getter. The count constructor always selects MARKED mode, while the other
 * constructors leave the count null.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.util.function.Consumer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;
import ru.dorrara.bicomp.pref.PreferenceType;

@Entity (name = "ru.dorrara.fxpdoc.control.PDeleteArgument")
public class PDeleteArgument implements Serializable {
    private static final long serialVersionUID = 1L;

    private Consumer<EditDeleteArgumentController> CustomizedProcedure;

    private String FORM_NAME;
    private Long DelCnt;

    private String DelArg;

    private String SmrDelArgument;
    private DeleteModeEnum DelMode;

    public enum DeleteModeEnum
    {
        SINGLE, MARKED
    }

    // Leaves every field null, including the mode, which is the @Id, so callers must set it before
    // use.
    public PDeleteArgument ()
    {     
    }
    
    public PDeleteArgument (DeleteModeEnum DelMode)
    {
        this.DelMode = DelMode;
    }
    
    // Marked mode is implied whenever a count is supplied, for example PDeleteArgument(5L) gives
    // MARKED with DelCnt 5.
    public PDeleteArgument(Long DelCnt)
    {
        this.DelMode = DeleteModeEnum.MARKED;
        this.DelCnt = DelCnt;
    }

    @Column(name="CustomizedProcedure")
    public Consumer<EditDeleteArgumentController> getCustomizedProcedure()
    {
        return CustomizedProcedure;
    }

    public void setCustomizedProcedure(Consumer<EditDeleteArgumentController> CustomizedProcedure)
    {
        this.CustomizedProcedure = CustomizedProcedure;
    }

    @Column(name="FORM_NAME")
    public String getFORM_NAME()
    {
        return FORM_NAME;
    }

    public void setFORM_NAME(String FORM_NAME)
    {
        this.FORM_NAME = FORM_NAME;
    }

    // Declared non-null, although only the Long constructor assigns it.
    @Column(name="DelCnt", nullable = false)
    public Long getDelCnt() 
    {
        return DelCnt;
    }
    
    public void setDelCnt(Long DelCnt)
    {
        this.DelCnt = DelCnt;
    }
    // The preference key pattern contains %FORM_NAME%, the same name as this class's FORM_NAME
    // property. The stored argument may be up to 2000 characters.
    @Column(name="DelArg", length = 2000)
    @Preference (dbName = "%FORM_NAME%.BLK_DA.DEL_ARG")
    public String getDelArg()
    {
        return DelArg;
    }

    public void setDelArg(String val)
    {
        DelArg=val;
    }

    // Filled through the macro getter named in the annotation. The one-character value is read by
    // isDelArgumentRequired.
    @Column(name="SmrDelArgument", length = 1)
    @Preference(type = PreferenceType.MACRO, macroGetter = "UTIL.Get_Static.cSmrDel_Argument")
    public String getSmrDelArgument()
    {
        return SmrDelArgument;
    }

    public void setSmrDelArgument(String val)
    {
        SmrDelArgument=val;
    }

    // Returns true only for the exact string "1". Null, "0", " 1" or any other value gives false,
    // and calling equals on the literal avoids a NullPointerException when the flag is unset.
    @Transient
    public boolean isDelArgumentRequired()
    {
        return "1".equals(getSmrDelArgument());
    }

    // The delete mode is the only key, so the mapping holds at most one instance per mode.
    @Id
    @Column(name="DelMode")
    public DeleteModeEnum getDelMode()
    {
        return DelMode;
    }

    public void setDelMode(DeleteModeEnum DelMode)
    {
        this.DelMode = DelMode;
    }
}
