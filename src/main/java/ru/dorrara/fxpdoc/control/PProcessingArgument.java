/*
 * Entity holding the arguments of a processing run: the mode (single item or marked items), a
 * count, an argument string, a print-on-success flag, the form name and an optional callback on
 * EditProcessingArgumentController. The @Preference keys on ProcArg and PrintSuccess contain a
 * %FORM_NAME% placeholder, which ties those values to the FORM_NAME field of the same object.
 * Subclasses start from an existing instance by calling initFrom and then add their own fields.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import ru.dorrara.bicomp.pref.Preference;

@Entity(name = "ru.dorrara.fxpdoc.control.PProcessingArgument")
public class PProcessingArgument implements Serializable {

    private static final long serialVersionUID = 1L;

    public static enum ProcessingModeEnum {SINGLE, MARKED}

    private Consumer<EditProcessingArgumentController> CustomizedProcedure;

    private String FORM_NAME;

    private Long ProcCnt;

    private String ProcArg;

    private String PrintSuccess;

    private ProcessingModeEnum ProcessingMode;

    public PProcessingArgument() { }

    /**
     * Скопировать параметры из другого объекта
     * @param obj
     */
    protected final void initFrom(PProcessingArgument obj) {
        // Only the fields declared in this class are copied, so fields that a subclass adds keep
        // their own values. The copy is shallow: the callback and the strings are shared with the
        // source.
        for(Field fld: PProcessingArgument.class.getDeclaredFields()) {
            // A reflection failure is rethrown as a RuntimeException and aborts the copy, leaving
            // any fields that were already copied in place.
            try {
                // Static fields such as serialVersionUID belong to the class rather than to either
                // instance, so they are skipped.
                if( ( fld.getModifiers() &  Modifier.STATIC ) == 0 )
                    fld.set(this, fld.get(obj));
            } catch (IllegalArgumentException | IllegalAccessException | SecurityException ex) { throw new RuntimeException(ex); }
        }
    }

    public PProcessingArgument(ProcessingModeEnum ProcessingMode) {
        super();
        this.ProcessingMode = ProcessingMode;
    }

    /**
     * A count implies marked-items mode. For example, new PProcessingArgument(5) gives mode MARKED
     * with ProcCnt 5, while the mode-only constructor leaves ProcCnt null even though that column
     * is declared not nullable.
     */
    public PProcessingArgument(long ProcCnt) {
        super();
        this.ProcessingMode = ProcessingModeEnum.MARKED;
        this.ProcCnt = ProcCnt;
    }

    @Column(name = "CustomizedProcedure")
    public Consumer<EditProcessingArgumentController> getCustomizedProcedure() {
        return this.CustomizedProcedure;
    }

    public void setCustomizedProcedure(Consumer<EditProcessingArgumentController> CustomizedProcedure) {
        this.CustomizedProcedure = CustomizedProcedure;
    }

    @Column(name = "FORM_NAME")
    public String getFORM_NAME() {
        return this.FORM_NAME;
    }

    public void setFORM_NAME(String FORM_NAME) {
        this.FORM_NAME = FORM_NAME;
    }

    @Column(name = "ProcCnt", nullable = false)
    public Long getProcCnt() {
        return this.ProcCnt;
    }

    public void setProcCnt(Long ProcCnt) {
        this.ProcCnt = ProcCnt;
    }

    /**
     * The preference key carries the %FORM_NAME% placeholder, so the value depends on FORM_NAME
     * being set on this object.
     */
    @Column(name = "ProcArg", length = 2000)
    @Preference(dbName = "%FORM_NAME%.BLK_DA.PROC_ARG")
    public String getProcArg() {
        return this.ProcArg;
    }

    public void setProcArg(String val) {
        this.ProcArg = val;
    }

    @Column(name = "PrintSuccess", length = 2000)
    @Preference(dbName = "%FORM_NAME%.BLK_DA.PRINT_OK", defaultValue = "N")
    public String getPrintSuccess() {
        return this.PrintSuccess;
    }

    public void setPrintSuccess(String val) {
        this.PrintSuccess = val;
    }

    /**
     * Only the exact string "Y" gives true. Null, the declared default "N", and a lowercase "y"
     * all give false.
     */
    @Transient
    public boolean is_PrintSuccess() {
        return "Y".equals(getPrintSuccess());
    }

    /**
     * The mode is the identifier, so there is at most one row per processing mode.
     */
    @Id
    @Column(name = "ProcessingMode")
    public ProcessingModeEnum getProcessingMode() {
        return this.ProcessingMode;
    }

    public void setProcessingMode(ProcessingModeEnum ProcessingMode) {
        this.ProcessingMode = ProcessingMode;
    }
}
