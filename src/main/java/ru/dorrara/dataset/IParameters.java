package ru.dorrara.dataset;

/**
 * Values of a query's parameters, asked for by bind name; a {@code ?} is named by its number from 1.
 */
@FunctionalInterface
public interface IParameters {

    /** What {@link #getParameter(String)} gives for a bind it has no value for (the bind is then NULL). */
    Object NO_PARAMETER_VALUE = new Object() {
        // A readable name where the marker is printed.
        @Override public String toString() {
            return "NO_PARAMETER_VALUE";
        }
    };

    /** The parameters' value of the bind as it is bound: none ({@link #NO_PARAMETER_VALUE}) is null. */
    static Object valueOf(IParameters parameters, String name) {
        Object v = parameters == null ? null : parameters.getParameter(name);
        // Compared by identity, so only this one object counts as the marker.
        return v == NO_PARAMETER_VALUE ? null : v;
    }

    /** The value of the bind, null where there is none. */
    Object getParameter(String name);

    /** Whether the bind has a value. */
    default boolean hasParameter(String name) {
        Object v = getParameter(name);
        // Both null and the marker mean no value.
        return v != null && v != NO_PARAMETER_VALUE;
    }

    /** The value of the parameter at the position (from 0). */
    default Object getParameter(int index) {
        // Position 0 is bind "1"; for example, getParameter(2) asks for "3".
        return getParameter(String.valueOf(index + 1));
    }
}
