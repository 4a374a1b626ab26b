package ru.dorrara.meta;

import java.util.Map;

import ru.dorrara.utils.Pair;

/**
 * Reads and writes the rows of an entity's table by its {@code @Id}, in the session's
 * transaction. Writes read back the values the database fills ({@code @DBReturningValue}). A
 * refusal of the database is an unchecked error carrying its message.
 */
public interface IEntityDao<T, ID> {

    void insert(T entity);

    /**
     * Writes every updatable column except the keys.
     */
    void update(T entity);

    /** Updates only the columns of the changes (property name to old and new value). */
    void update(T entity, Map<String, Pair<Object, Object>> changes);

    void delete(T entity);

    /** The row of the entity's key read again; {@code lock}: locked for the session (FOR UPDATE). */
    T get(T entity, boolean lock);

    default T get(T entity) {
        return get(entity, false);
    }

    /** The row of the key (the values of the {@code @Id} columns in order); null where there is none. */
    T getById(Object... id);
}
