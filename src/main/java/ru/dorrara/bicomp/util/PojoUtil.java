package ru.dorrara.bicomp.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.NamedNativeQuery;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.DbNoDataFoundException;
import ru.dorrara.db.expr.NamedSQL;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.meta.IEntityMetaData;
import ru.dorrara.tc.TaskContext;

/**
 * What an entity class's annotations say, for queries, and work on pojos by their
 * {@code @Column} properties.
 */
public final class PojoUtil {

    private PojoUtil() {
    }

    /** An order by the class's {@code @Id} columns, in their order. */
    public static String getOrderById(Class<?> entityClass) {
        // Columns come in the order the properties map gives them, e.g. ID1 and ID2 give "ID1,
        // ID2"; with no @Id columns the result is empty text.
        return EntitySelectBuilder.properties(entityClass).values().stream()
                .filter(EntitySelectBuilder.Property::isId).map(EntitySelectBuilder.Property::getColumnName)
                .collect(Collectors.joining(", "));
    }

    /** The description of the entity class (its properties, key, table). */
    @SuppressWarnings("unchecked")
    public static <T> IEntityMetaData<T> getEntityMetaData(Class<? extends T> entityClass) {
        return (IEntityMetaData<T>) EntityMetadataFactory.getEntityMetaData(entityClass);
    }

    /** The query of the class's {@code @NamedNativeQuery}. */
    public static String getNamedNativeQuery(Class<?> entityClass) {
        NamedNativeQuery q = entityClass.getAnnotation(NamedNativeQuery.class);
        if (q == null)
            throw new IllegalArgumentException(entityClass.getName() + " has no @NamedNativeQuery");
        return q.query();
    }

    /** A new pojo of the class, made by its constructor without arguments. */
    public static <T> T newInstance(Class<T> cls) {
        return EntitySelectBuilder.newRow(cls);
    }

    /** A new pojo of the class with the map's values of its columns (keys compared without case). */
    public static <T> T load(Class<T> cls, Map<String, ?> map) {
        // Going through ParamMap is what makes the column lookup ignore case.
        ParamMap pm = new ParamMap();
        map.forEach(pm::put);
        return pm.getPojo(cls);
    }

    /**
     * Sets the {@code @Column} properties of {@code dst} that {@code src} has too (by property
     * name) to the values of {@code src}, less the names in {@code exclude}; gives {@code dst}.
     */
    public static <D> D copyTo(Object src, D dst, String... exclude) {
        // An explicit null for the varargs is taken as nothing excluded.
        List<String> ex = exclude == null ? List.of() : Arrays.asList(exclude);
        Map<String, EntitySelectBuilder.Property> to = EntitySelectBuilder.properties(dst.getClass());
        EntitySelectBuilder.properties(src.getClass()).forEach((name, p) -> {
            EntitySelectBuilder.Property d = to.get(name);
            // Properties that only src has are skipped. Names in exclude are matched ignoring
            // case.
            if (d != null && ex.stream().noneMatch(name::equalsIgnoreCase))
                d.set(dst, p.get(src));
        });
        return dst;
    }

    /** Sets the entity's properties that the pojo has too (by property name) to the pojo's values. */
    public static void copyTo(Object src, IFXEntity<?> dst) {
        EntitySelectBuilder.properties(src.getClass()).values().forEach(p -> {
            // Properties the entity lacks are skipped, not an error.
            if (dst.hasProperty(p.getName()))
                dst.setValue(p.getName(), p.get(src));
        });
    }

    /** Whether the pojo holds no value: every {@code @Column} property null or empty text. */
    public static boolean isEmpty(Object pojo) {
        // A null pojo counts as empty. So does a class with no @Column properties, since allMatch
        // over nothing is true. Blank text such as " " is not empty.
        return pojo == null || EntitySelectBuilder.properties(pojo.getClass()).values().stream()
                .map(p -> p.get(pojo)).allMatch(v -> v == null || (v instanceof String && ((String) v).isEmpty()));
    }

    /** Whether the two pojos have the same {@code @Id} values (two nulls are the same; a null and a pojo are not). */
    public static boolean equalsId(Object a, Object b) {
        // True only when both are null.
        if (a == null || b == null)
            return a == b;
        // Pojos of different classes never count as equal, even a subclass with the same key
        // values.
        if (a.getClass() != b.getClass())
            return false;
        // With no @Id properties, any two pojos of one class count as equal.
        return EntitySelectBuilder.properties(a.getClass()).values().stream().filter(EntitySelectBuilder.Property::isId)
                .allMatch(p -> Objects.equals(p.get(a), p.get(b)));
    }

    /** The pojo's {@code @Column} values as {@code NAME=value} lines. */
    public static String toString(Object pojo) {
        return EntitySelectBuilder.properties(pojo.getClass()).values().stream()
                .map(p -> p.getColumnName() + "=" + (p.get(pojo) == null ? "" : p.get(pojo)))
                .collect(Collectors.joining("\n"));
    }

    /**
     * The data set's current row read again by its query: the row as it is now, or null where it
     * no longer meets the data set's conditions (or there is no current row).
     */
    public static <T> T getCurrentRecordFromQuery(SQLDataSet<T> ds) throws DataSetException {
        return ds.refreshCurrentRowFromDB(false) ? ds.getCurrentRow() : null;
    }

    /**
     * The row of the class's table with the {@code @Id} values given (in the order of the class's
     * {@code @Id} properties), locked for this session. None: {@link DbNoDataFoundException}; locked
     * by another session: {@link DbResourceBusyException}.
     */
    public static <T> T selectForUpdate(Class<T> cls, TaskContext tc, Object[] ids) throws SQLException {
        String sql = EntitySelectBuilder.namedQuery(cls);
        // a named query that locks by itself (FOR UPDATE … WAIT n) runs as it is, its binds the values given in order
        if (sql != null && sql.matches("(?is).*\\bFOR\\s+UPDATE\\b.*"))
            sql = NamedSQL.parse(sql).getJdbc();
        else {
            List<EntitySelectBuilder.Property> key = EntitySelectBuilder.properties(cls).values().stream()
                    .filter(EntitySelectBuilder.Property::isId).collect(Collectors.toList());
            // One value is bound per @Id column, in key order, so the counts must agree before the
            // statement is built.
            if (key.size() != ids.length)
                throw new IllegalArgumentException(cls.getName() + " has " + key.size() + " @Id columns, " + ids.length + " values given");
            String where = key.stream().map(p -> p.getColumnName() + " = ?").collect(Collectors.joining(" AND "));
            // With NOWAIT, a row locked by another session fails at once instead of waiting.
            sql = EntitySelectBuilder.select(cls, where, null) + " FOR UPDATE NOWAIT";
        }
        // The statement and result set are closed here. The connection belongs to the task context
        // and stays open.
        try (PreparedStatement st = tc.getConnection().prepareStatement(sql)) {
            // Values bind to placeholders 1..n in the order given, for the named query and the
            // built one alike.
            for (int i = 0; i < ids.length; i++)
                st.setObject(i + 1, ids[i]);
            try (ResultSet rs = st.executeQuery()) {
                // Only the first row is read.
                if (!rs.next())
                    throw new DbNoDataFoundException(cls.getSimpleName() + ": no row " + Arrays.toString(ids));
                return EntitySelectBuilder.read(cls, rs);
            }
        } catch (SQLException ex) {
            // Only the lock error becomes DbResourceBusyException; any other SQL error goes out as
            // it is.
            if (ex.getErrorCode() == LOCK_WAIT)
                throw new DbResourceBusyException(ex.getMessage(), ex);
            throw ex;
        }
    }

    /** MariaDB's error for a row locked by another session (also with NOWAIT). */
    private static final int LOCK_WAIT = 1205;
}
