package ru.dorrara.dataset;

import java.util.Map;

/**
 * A piece of SQL (a condition, a statement) with the values of its binds.
 */
public interface ISQLExpression extends IParameters {

    String getSQL();

    void setSQL(String sql);

    /** Sets the value of the bind {@code :name} (a {@code ?} by its number from 1). */
    void setParameter(String name, Object value);

    /** Same as {@link #setParameter(String, Object)}. */
    default void set(String name, Object value) {
        setParameter(name, value);
    }

    /** The values set, by bind name. */
    Map<String, Object> getParameters();

    /** The text with every bind replaced by its value as a literal, to hand to a report or a block. */
    String getCompletedSQL();

    /**
     * Null or blank text counts as empty, and an empty condition is left out of the statement
     * instead of being ANDed in as "()".
     */
    default boolean isEmpty() {
        return getSQL() == null || getSQL().isBlank();
    }
}
