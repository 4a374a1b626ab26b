package ru.dorrara.utils;

import java.util.Objects;
import java.util.function.Function;

/**
 * Small helpers on values: membership in a list, a value in place of null, a call on a value that
 * may be null.
 */
public final class U {

    private U() {
    }

    /** Whether the value equals one of the values. */
    @SafeVarargs
    public static <T> boolean in(T value, T... values) {
        // A null value matches a null among the values; with no values the answer is false.
        for (T v : values)
            if (Objects.equals(value, v))
                return true;
        return false;
    }

    /** Whether the value equals none of the values. */
    @SafeVarargs
    public static <T> boolean notIn(T value, T... values) {
        return !in(value, values);
    }

    /** Whether the int is one of the values. */
    public static boolean inInt(int value, int... values) {
        for (int v : values)
            if (v == value)
                return true;
        return false;
    }

    /** Whether the number, taken as an int, is one of the values; no number is in none. */
    public static boolean inIntValue(Number value, int... values) {
        // intValue narrows, so 2.9 counts as 2 and a long beyond int range wraps.
        return value != null && inInt(value.intValue(), values);
    }

    /** The value, or {@code other} where it is null. */
    public static <T> T nvl(T value, T other) {
        // Both arguments are evaluated, so other is computed even when value is not null.
        return value != null ? value : other;
    }

    /** The function's result on the value, or null where the value is null. */
    public static <T, R> R callIfNotNull(T value, Function<? super T, ? extends R> f) {
        // The function is never called with null, so it need not check for it.
        return value == null ? null : f.apply(value);
    }
}
