package ru.dorrara.bicomp.pref;

/** Where a {@link Preference} is kept. */
public enum PreferenceType {
    /** The user's own value. */
    STANDARD,
    /** One value for all users. */
    GLOBAL,
    /** The user's own value, else the value for all users; saved as the user's own. */
    UNIVERSAL,
    /** Read by an SQL expression and written by a PL/SQL call of the annotation. */
    MACRO
}
