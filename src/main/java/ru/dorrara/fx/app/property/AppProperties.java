package ru.dorrara.fx.app.property;

import java.util.Map;

/**
 * Properties read from the database, by name (a branch's column names are upper case).
 */
public class AppProperties {

    private final Map<String, Object> values;

    AppProperties(Map<String, Object> values) {
        this.values = values;
    }

    /** The value, null where there is none. */
    public Object getProperty(String name) {
        Object v = values.get(name);
        // Exact name first, then upper case, so "branch" finds SMR's column BRANCH.
        return v != null ? v : values.get(name.toUpperCase());
    }

    /** The value as a whole number, the default where there is none. */
    public Integer getIntegerProperty(String name, Integer def) {
        Object v = getProperty(name);
        if (v == null || v.toString().isBlank())
            return def;
        // A number is truncated, so 2.9 gives 2. Text is trimmed and parsed, and text that is not
        // a whole number throws NumberFormatException.
        return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }
}
