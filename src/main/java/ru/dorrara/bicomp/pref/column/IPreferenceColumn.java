package ru.dorrara.bicomp.pref.column;

/**
 * An options object that keeps the values of the preference columns of its interfaces
 * ({@link ICurrentDate}, {@link IClosedDate}…) by name.
 */
public interface IPreferenceColumn {

    /** The value kept under the name; null when none. */
    <T> T getPreferenceColumn(String name);

    <T> void setPreferenceColumn(String name, T val);
}
