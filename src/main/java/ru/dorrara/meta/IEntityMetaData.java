package ru.dorrara.meta;

import java.util.List;
import java.util.Map;

import ru.dorrara.dataset.IRowMapper;
import ru.dorrara.tc.TaskContext;

/**
 * What an entity class's annotations say: its table, properties, columns and key.
 */
public interface IEntityMetaData<T> {

    /**
     * This is the class the description was read from. The maps given out are read-only views, in
     * the order the class's getters were found.
     */
    Class<T> getEntityClass();

    /** The table of {@code @Table}. */
    String getTableName();

    /** Every property (columns and transient ones) by property name. */
    Map<String, IEntityProperty<T, ?>> getPropertiesMap();

    /** The column properties by column name. */
    Map<String, IEntityProperty<T, ?>> getColumnsMap();

    /**
     * The property of the name, else of the column of that name (both without case); null where
     * there is none. Its value type is the caller's to state (callers take it as
     * {@code IEntityProperty<T, ?>} or a typed view of it).
     */
    @SuppressWarnings("rawtypes")
    IEntityProperty getProperty(String name);

    /** The key ({@code @Id}) properties in their order. */
    List<IEntityProperty<T, ?>> getIDList();

    /** Reads the rows and writes the entities of the class in the session. */
    <ID> IEntityDao<T, ID> getEntityDao(TaskContext tc);

    /** Makes an entity of a result set's row (columns by label). */
    IRowMapper<T> getRowMapper();
}
