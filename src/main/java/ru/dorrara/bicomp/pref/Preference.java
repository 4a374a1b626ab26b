package ru.dorrara.bicomp.pref;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of an options object whose value is kept as a preference in the database and
 * read and written by {@link PreferencesWorker}. {@code %NAME%} in {@link #dbName()} is replaced by
 * the object's value of the property or column NAME (so one key per card file, per form…).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Preference {

    /** The preference's name in the database. */
    String dbName() default "";

    /**
     * Chooses the PREF functions. GLOBAL reads with Get_Global_Pref and writes with
     * Set_Global_Preference. UNIVERSAL reads with Get_Universal_Pref but writes with
     * Set_Preference. STANDARD uses Get_Pref and Set_Preference. MACRO uses macroGetter and
     * macroSetter instead.
     */
    PreferenceType type() default PreferenceType.STANDARD;

    /** The value when none is kept; empty is none. */
    String defaultValue() default "";

    /** Whether the value is kept as typed; otherwise it is kept and read in upper case. */
    boolean caseSensitive() default false;

    /** Whether only an administrator (role ODB_ADM) may change it. */
    boolean accessOdbAdm() default false;

    /** For {@link PreferenceType#MACRO}: the SQL expression that gives the value. */
    String macroGetter() default "";

    /** For {@link PreferenceType#MACRO}: the PL/SQL call that keeps the value, given as {@code :p1}. */
    String macroSetter() default "";
}
