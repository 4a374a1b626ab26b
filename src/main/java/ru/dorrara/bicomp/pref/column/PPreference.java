/*
 * Stores preference columns in a map by name, backing the interfaces' default getters and setters.
 */
package ru.dorrara.bicomp.pref.column;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Options whose preference columns are kept in a map by name. */
public class PPreference implements IPreferenceColumn, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> columns = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPreferenceColumn(String name) {
        // The cast is unchecked, so a value of the wrong type fails only where the caller uses it.
        return (T) columns.get(name);
    }

    @Override
    public <T> void setPreferenceColumn(String name, T val) {
        columns.put(name, val);
    }
}
