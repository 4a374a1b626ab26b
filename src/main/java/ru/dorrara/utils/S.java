package ru.dorrara.utils;

/**
 * Small helpers on strings, where an empty string counts as no value.
 */
public final class S {

    private S() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /** The string, or null where it is empty. */
    public static String nullIfEmpty(String s) {
        return isNullOrEmpty(s) ? null : s;
    }

    /** Whether the string equals one of the strings. */
    public static boolean in(String s, String... values) {
        // Compares by equals, so a null string matches only a null among the values.
        return U.in(s, values);
    }
}
