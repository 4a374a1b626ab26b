/*
 * Reads an entity class's public getters by reflection into property descriptions, builds one
 * description per class and keeps it in a shared cache, and from that description makes row
 * mappers and DAOs. The MetaData constructor first gathers every property together with its column
 * and key, then makes a second pass that points proxy properties at the columns they stand for.
 * The Dao turns the column list into INSERT, UPDATE, DELETE and SELECT statements with ?
 * placeholders, binds its arguments in the same order, and runs them on the TaskContext's
 * connection. Each SQL or reflection failure comes out as an IllegalStateException.
 */
package ru.dorrara.meta;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import ru.dorrara.dataset.IRowMapper;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.entity.DBReturningValue;
import ru.dorrara.db.entity.ProxyColumns;
import ru.dorrara.db.entity.ProxyFor;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.Pair;

/**
 * Reads the description of an entity class from its annotations ({@code @Table},
 * {@code @Column}, {@code @Id}, {@code @Transient}, {@code @ProxyFor}, {@code @ProxyColumns});
 * one description per class.
 */
public final class EntityMetadataFactory {

    /**
     * Shared by all threads; computeIfAbsent on a ConcurrentHashMap builds a class's description
     * at most once, and every caller then gets the same instance.
     */
    private static final Map<Class<?>, IEntityMetaData<?>> CACHE = new ConcurrentHashMap<>();

    private EntityMetadataFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> IEntityMetaData<T> getEntityMetaData(Class<T> entityClass) {
        // Each value is built from the very class it is stored under, which is why casting it to
        // the caller's T holds.
        return (IEntityMetaData<T>) CACHE.computeIfAbsent(entityClass, c -> new MetaData<>(c));
    }

    /** A property by its getter and setter (none for a read-only one). */
    private static final class Property<T, V> implements IEntityProperty<T, V> {
        private final String name;
        private final Method getter;
        private final Method setter;
        private final ColumnInfo column;
        private IEntityProperty<T, ?> proxyFor = this;

        Property(String name, Method getter, Method setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            Column c = getter.getAnnotation(Column.class);
            // A getter with no @Column, or with @Transient, gets no column; an empty @Column name
            // falls back to the property name, so getITRNNUM with @Column() maps to column
            // ITRNNUM.
            this.column = c == null || getter.isAnnotationPresent(Transient.class) ? null
                    : new ColumnInfo(c.name().isEmpty() ? name : c.name(), c.insertable(), c.updatable());
        }

        @Override public String getName() { return name; }

        @SuppressWarnings("unchecked")
        @Override public Class<V> getType() { return (Class<V>) getter.getReturnType(); }

        @SuppressWarnings("unchecked")
        @Override public V invokeGetter(T bean) {
            try {
                return (V) getter.invoke(bean);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * A read-only property (one kept without a setter) fails here; any other value is first
         * converted by EntitySelectBuilder.convert to the getter's return type.
         */
        @Override public void invokeSetter(T bean, Object value) {
            if (setter == null)
                throw new IllegalStateException(getter.getDeclaringClass().getName() + "." + name + " has no setter");
            try {
                setter.invoke(bean, EntitySelectBuilder.convert(value, getType()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override public boolean isId() { return getter.isAnnotationPresent(Id.class); }

        @Override public boolean isTransient() { return column == null; }

        @Override public IEntityProperty<T, ?> getProxyFor() { return proxyFor; }

        /**
         * A proxy property with no column of its own borrows its target's column, yet isTransient
         * still reports true for it; a plain transient property gives null.
         */
        @Override public ColumnInfo getColumnInfo() { return column != null ? column : proxyFor != this ? proxyFor.getColumnInfo() : null; }

        <A extends java.lang.annotation.Annotation> A annotation(Class<A> a) { return getter.getAnnotation(a); }

        @Override public String toString() { return name; }
    }

    /** The description of one class. */
    private static final class MetaData<T> implements IEntityMetaData<T> {
        private final Class<T> cls;
        private final Map<String, IEntityProperty<T, ?>> properties = new LinkedHashMap<>();
        private final Map<String, IEntityProperty<T, ?>> columns = new LinkedHashMap<>();
        private final List<IEntityProperty<T, ?>> ids = new ArrayList<>();

        MetaData(Class<T> cls) {
            this.cls = cls;
            // getMethods lists only public methods, inherited ones included, and in no specified
            // order, so the order of the columns in the generated SQL follows whatever order it
            // returns.
            for (Method g : cls.getMethods()) {
                // Skips methods that take parameters, static methods, and methods of Object such
                // as getClass.
                if (g.getParameterCount() != 0 || Modifier.isStatic(g.getModifiers()) || g.getDeclaringClass() == Object.class)
                    continue;
                // getX gives X; isX counts only when it returns boolean or Boolean, so an isActive
                // returning int is skipped, and a method named just get gives an empty name, which
                // is skipped too.
                String n = g.getName().startsWith("get") ? g.getName().substring(3)
                        : g.getName().startsWith("is") && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class) ? g.getName().substring(2) : null;
                if (n == null || n.isEmpty())
                    continue;
                Method s = null;
                try {
                    // Only a setter whose single parameter has exactly the getter's return type
                    // counts.
                    s = cls.getMethod("set" + n, g.getReturnType());
                } catch (NoSuchMethodException ex) {
                    // With no setter, the getter is kept as a read-only property only when it
                    // carries @Column or @ProxyFor.
                    if (!g.isAnnotationPresent(Column.class) && !g.isAnnotationPresent(ProxyFor.class))
                        continue;
                }
                Property<T, ?> p = new Property<>(n, g, s);
                properties.put(n, p);
                // Keyed by column name, so a second property on the same column replaces the first
                // in this map.
                if (!p.isTransient())
                    columns.put(p.getColumnInfo().getName(), p);
                if (p.isId())
                    ids.add(p);
            }
            // Runs only after every column is known, so a proxy finds its target whatever order
            // the getters came in.
            for (IEntityProperty<T, ?> p : properties.values()) {
                Property<T, ?> q = (Property<T, ?>) p;
                ProxyFor pf = q.annotation(ProxyFor.class);
                ProxyColumns pc = q.annotation(ProxyColumns.class);
                // @ProxyFor takes precedence; failing that, the first name in @ProxyColumns is
                // used, and an empty array leaves the property as its own proxy.
                String target = pf != null ? pf.columnName() : pc != null && pc.columnNames().length > 0 ? pc.columnNames()[0] : null;
                if (target != null) {
                    IEntityProperty<T, ?> t = column(target);
                    // A name that matches no column, or one that names the property itself, leaves
                    // proxyFor pointing at itself.
                    if (t != null && t != q)
                        q.proxyFor = t;
                }
            }
        }

        private IEntityProperty<T, ?> column(String name) {
            // A case-insensitive linear search that returns the first match in insertion order.
            return columns.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst().orElse(null);
        }

        @Override public Class<T> getEntityClass() { return cls; }

        @Override public String getTableName() { return EntitySelectBuilder.tableName(cls); }

        @Override public Map<String, IEntityProperty<T, ?>> getPropertiesMap() { return Collections.unmodifiableMap(properties); }

        @Override public Map<String, IEntityProperty<T, ?>> getColumnsMap() { return Collections.unmodifiableMap(columns); }

        @SuppressWarnings("rawtypes")
        @Override public IEntityProperty getProperty(String name) {
            // A property name takes precedence over a column name; both are matched without regard
            // to case.
            IEntityProperty<T, ?> p = properties.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst().orElse(null);
            return p != null ? p : column(name);
        }

        @Override public List<IEntityProperty<T, ?>> getIDList() { return Collections.unmodifiableList(ids); }

        @Override public <ID> IEntityDao<T, ID> getEntityDao(TaskContext tc) { return new Dao<>(this, tc); }

        @Override public IRowMapper<T> getRowMapper() {
            return (rs, rowNum) -> {
                // Each row gets a new entity; result columns are matched to properties by label
                // through getProperty.
                T row = EntitySelectBuilder.newRow(cls);
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    IEntityProperty<T, ?> p = getProperty(rs.getMetaData().getColumnLabel(i));
                    // Read-only properties are skipped here, where invokeSetter would throw, and
                    // so are labels that match no property.
                    if (p != null && ((Property<T, ?>) p).setter != null)
                        p.invokeSetter(row, rs.getObject(i));
                }
                return row;
            };
        }
    }

    /** Statements by the class's table, columns and key. */
    private static final class Dao<T, ID> implements IEntityDao<T, ID> {
        private final MetaData<T> md;
        private final TaskContext tc;

        Dao(MetaData<T> md, TaskContext tc) {
            this.md = md;
            this.tc = tc;
        }

        /**
         * Builds a fresh list on each call, cast to Property so that annotation() can reach the
         * getter's annotations.
         */
        private List<Property<T, ?>> columns() {
            List<Property<T, ?>> l = new ArrayList<>();
            md.columns.values().forEach(p -> l.add((Property<T, ?>) p));
            return l;
        }

        @Override public void insert(T entity) {
            List<String> cols = new ArrayList<>(), vals = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (Property<T, ?> p : columns()) {
                SequenceGenerator seq = p.annotation(SequenceGenerator.class);
                // A @SequenceGenerator column whose value is null gets the sequence's next value
                // before its value is read below, so the key is bound in the INSERT and left on
                // the entity.
                if (seq != null && p.invokeGetter(entity) == null) {
                    // The sequenceName is used when given, otherwise the generator's name.
                    Object next = single("SELECT " + (seq.sequenceName().isEmpty() ? seq.name() : seq.sequenceName()) + ".NEXTVAL FROM DUAL", List.of());
                    p.invokeSetter(entity, next);
                }
                if (p.getColumnInfo().isInsertable()) {
                    cols.add(p.getColumnInfo().getName());
                    vals.add("?");
                    args.add(p.invokeGetter(entity));
                }
            }
            // When some column comes back from the database, a RETURNING clause is added and
            // execute copies that row into the entity.
            List<String> ret = returning(true);
            String sql = "INSERT INTO " + md.getTableName() + " (" + String.join(", ", cols) + ") VALUES (" + String.join(", ", vals) + ")"
                    + (ret.isEmpty() ? "" : " RETURNING " + String.join(", ", ret));
            execute(sql, args, entity);
        }

        @Override public void update(T entity) {
            update(entity, null);
        }

        @Override public void update(T entity, Map<String, Pair<Object, Object>> changes) {
            List<String> set = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (Property<T, ?> p : columns())
                if (p.getColumnInfo().isUpdatable() && !p.isId()
                        && (changes == null || changes.keySet().stream().anyMatch(k -> k.equalsIgnoreCase(p.getName()) || k.equalsIgnoreCase(p.getColumnInfo().getName())))) {
                    set.add(p.getColumnInfo().getName() + " = ?");
                    args.add(p.invokeGetter(entity));
                }
            // With nothing to set no UPDATE runs at all, which means the no-row error cannot come
            // up for it.
            if (!set.isEmpty())
                execute("UPDATE " + md.getTableName() + " SET " + String.join(", ", set) + whereId(entity, args), args, entity);
            // Columns marked to be returned on update are read back by a fresh SELECT of the key,
            // then copied into the entity one column at a time.
            if (!returning(false).isEmpty()) {
                T fresh = get(entity, false);
                if (fresh != null)
                    for (String c : returning(false))
                        md.column(c).invokeSetter(entity, md.column(c).invokeGetter(fresh));
            }
        }

        @Override public void delete(T entity) {
            List<Object> args = new ArrayList<>();
            execute("DELETE FROM " + md.getTableName() + whereId(entity, args), args, entity);
        }

        @Override public T get(T entity, boolean lock) {
            List<Object> args = new ArrayList<>();
            String where = whereId(entity, args);
            // The key condition is appended to the builder's SELECT, followed by " FOR UPDATE"
            // when lock is set.
            return first(EntitySelectBuilder.select(md.cls, null, null) + where + (lock ? " FOR UPDATE" : ""), args);
        }

        @Override public T getById(Object... id) {
            // The number of values given must equal the number of @Id properties, which are
            // matched in the order they were gathered.
            if (md.ids.size() != id.length)
                throw new IllegalArgumentException(md.cls.getName() + " has " + md.ids.size() + " key columns");
            List<String> w = new ArrayList<>();
            for (IEntityProperty<T, ?> p : md.ids)
                w.add(p.getColumnInfo().getName() + " = ?");
            // List.of rejects null elements, so a null key value fails here before any query runs.
            return first(EntitySelectBuilder.select(md.cls, String.join(" AND ", w), null), List.of(id));
        }

        private List<String> returning(boolean insert) {
            List<String> l = new ArrayList<>();
            for (Property<T, ?> p : columns()) {
                DBReturningValue rv = p.annotation(DBReturningValue.class);
                // a key the insert doesn't write (a ROWID) is filled by the database: it comes back too
                if (rv != null && (insert ? rv.insert() : rv.update()) || insert && p.isId() && !p.getColumnInfo().isInsertable())
                    l.add(p.getColumnInfo().getName());
            }
            return l;
        }

        private String whereId(T entity, List<Object> args) {
            // A class with no @Id fails here, before any SQL is built.
            if (md.ids.isEmpty())
                throw new IllegalStateException(md.cls.getName() + " has no @Id");
            List<String> w = new ArrayList<>();
            for (IEntityProperty<T, ?> p : md.ids) {
                w.add(p.getColumnInfo().getName() + " = ?");
                args.add(p.invokeGetter(entity));
            }
            return " WHERE " + String.join(" AND ", w);
        }

        /** Runs a change; a row it returns is read back into the entity, no row changed is an error. */
        private void execute(String sql, List<Object> args, T entity) {
            // The statement is closed when done, but the connection belongs to the TaskContext and
            // stays open.
            try (PreparedStatement st = tc.getConnection().prepareStatement(sql)) {
                for (int i = 0; i < args.size(); i++)
                    st.setObject(i + 1, args.get(i));
                // true means a result set came back (a RETURNING clause), and only its first row
                // is copied into the entity by column label; otherwise an update count of zero
                // means no row matched the key, and this throws.
                if (st.execute()) {
                    try (ResultSet rs = st.getResultSet()) {
                        if (rs.next())
                            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                                md.column(rs.getMetaData().getColumnLabel(i)).invokeSetter(entity, rs.getObject(i));
                    }
                } else if (st.getUpdateCount() == 0)
                    throw new IllegalStateException("Запись не найдена: её изменили или удалили (" + md.getTableName() + ")");
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }

        private T first(String sql, List<Object> args) {
            try (PreparedStatement st = tc.getConnection().prepareStatement(sql)) {
                for (int i = 0; i < args.size(); i++)
                    st.setObject(i + 1, args.get(i));
                try (ResultSet rs = st.executeQuery()) {
                    // Only the first row is read; null when the query returns none.
                    return rs.next() ? EntitySelectBuilder.read(md.cls, rs) : null;
                }
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }

        private Object single(String sql, List<Object> args) {
            try (PreparedStatement st = tc.getConnection().prepareStatement(sql)) {
                for (int i = 0; i < args.size(); i++)
                    st.setObject(i + 1, args.get(i));
                try (ResultSet rs = st.executeQuery()) {
                    // Gives the first column of the first row.
                    rs.next();
                    return rs.getObject(1);
                }
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }
    }
}
