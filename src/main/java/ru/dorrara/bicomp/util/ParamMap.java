package ru.dorrara.bicomp.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import ru.dorrara.dataset.IParameters;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.db.expr.SQLExpressionFactory;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.IFXEntity;
import ru.dorrara.tc.TaskContext;

/**
 * The parameters of a named PL/SQL block: values by bind name (case-insensitive, as Oracle binds),
 * put in before the call and read back after it, with the block's OUT values in place.
 * <p>
 * A pojo goes in by its bean properties (not {@code @Transient}), each under its {@code @Column}
 * name, else its property name; a property whose value is itself an entity goes in flattened as
 * {@code <Column>$<InnerColumn>}; so does an entity value put under a name
 * ({@code :id$Num}), and after the call the entity holds what the block gave back under those names.
 * A value may be an {@link ObservableValue}: the block
 * then takes its value at the time of the call ({@link #getParameter}).
 * <p>
 * An enum key stands for its name. The blocks are read from {@code <package>/plsql/<ClassName>.xml} ({@link #getPlsqlUrl}) and run
 * by {@link SQLExpressionFactory}.
 */
public class ParamMap extends TreeMap<String, Object> implements IParameters {

    private static final long serialVersionUID = 1L;

    /** The separator of an outer and an inner column name of a flattened entity value. */
    public static final String NESTED = "$";

    /** The bean of {@link #setParameterBean}, whose values the binds read. */
    private transient Object parameterBean;

    public ParamMap() {
        // Keys ignore case: "ID" and "id" are one entry. A later put keeps the first key's
        // spelling and only replaces the value.
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public ParamMap(String key, Object value) {
        this();
        put(key, value);
    }

    /** The PL/SQL blocks of a class: {@code <package>/plsql/<ClassName>.xml}, else its outer class's, else its superclass's; null when none has one. */
    public static URL getPlsqlUrl(Class<?> cls) {
        return SQLExpressionFactory.getDefaultSQLExpressionUrl(cls);
    }

    /**
     * Puts the value; an entity value (a document key, an account…) is put flattened as well,
     * {@code <key>$<Column>}, so that a block binds its columns and gives them back.
     */
    @Override
    public Object put(String key, Object value) {
        // The entity itself goes under the key first, so get(key) still gives it.
        Object was = super.put(key, value);
        // For example, put("doc", d), where d's @Entity class has a column NUM, gives the keys doc
        // and doc$NUM.
        if (value != null && isNested(value.getClass()))
            putPojo(key + NESTED, value);
        return was;
    }

    /** Puts the value under the enum's name. */
    public Object put(Enum<?> key, Object value) {
        // Since keys ignore case, the case of the enum's name does not matter.
        return put(key.name(), value);
    }

    /** The value under the name; an enum stands for its name. */
    @Override
    public Object get(Object key) {
        return super.get(key instanceof Enum ? ((Enum<?>) key).name() : key);
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key instanceof Enum ? ((Enum<?>) key).name() : key);
    }

    @Override
    public Object remove(Object key) {
        return super.remove(key instanceof Enum ? ((Enum<?>) key).name() : key);
    }

    /** Puts the value and gives the map back, for chained calls. */
    public ParamMap add(String key, Object value) {
        put(key, value);
        return this;
    }

    /** Puts the pojo's {@code @Column} values under their column names. */
    public ParamMap putPojo(Object pojo) {
        if (pojo != null)
            putPojo("", pojo);
        return this;
    }

    private void putPojo(String prefix, Object pojo) {
        for (Prop p : props(pojo.getClass())) {
            Object v = p.get(pojo);
            // The declared type decides, not the value's class. Nesting repeats, as a$B$C.
            if (isNested(p.type))
                putPojoValue(prefix + p.key + NESTED, v, p.type);
            else
                put(prefix + p.key, v);
        }
    }

    private void putPojoValue(String prefix, Object v, Class<?> type) {
        // A null entity still puts each of its columns as null, so the block has a bind for each.
        // Its own entity columns go in as single null keys and are not expanded further.
        if (v != null)
            putPojo(prefix, v);
        else
            props(type).forEach(p -> put(prefix + p.key, null));
    }

    /** Puts the pojo's values flattened under the name: {@code <name>$<Column>}. */
    public ParamMap putPojo(Object pojo, String name) {
        // Unlike a null property value, a null pojo puts nothing, not even nulls.
        Class<?> type = pojo == null ? null : pojo.getClass();
        if (type != null)
            putPojo(name + NESTED, pojo);
        return this;
    }

    /**
     * Same as {@link #putPojo}: the bean's {@code @Column} values under their column names; as a
     * source of a query's binds ({@link #getParameter}) the bean's values are read when asked for,
     * so a data set bound to it follows the bean's changes.
     */
    public ParamMap setParameterBean(Object bean) {
        // The bean's values are also copied now, so get and containsKey see them.
        parameterBean = bean;
        return putPojo(bean);
    }

    /** Puts the values that the form's controls hold now for the entity's properties, under their column names. */
    @SuppressWarnings("rawtypes")
    public ParamMap putEntity(IFXEntity entity) {
        // The base entity's class gives the properties; the values come from the FX entity, as the
        // controls hold them.
        Object base = entity.getBaseEntity();
        for (Prop p : props(base.getClass())) {
            // Properties the FX entity does not have are left out.
            if (!entity.hasProperty(p.name))
                continue;
            Object v = entity.getValue(p.name);
            if (isNested(p.type))
                putPojoValue(p.key + NESTED, v, p.type);
            else
                put(p.key, v);
        }
        return this;
    }

    /** A new pojo of the class with the values of its columns. */
    public <T> T getPojo(Class<T> cls) {
        return getPojo(EntitySelectBuilder.newRow(cls));
    }

    /** A new pojo of the class from the values flattened under the name ({@code <name>$<Column>}); null where none is held. */
    public <T> T getPojo(Class<T> cls, String name) {
        String prefix = name + NESTED;
        // The prefix matches ignoring case. With no flattened keys, the value under the name
        // itself is given, if it is of the class.
        if (keySet().stream().noneMatch(k -> k.regionMatches(true, 0, prefix, 0, prefix.length())))
            return cls.isInstance(getParameter(name)) ? cls.cast(getParameter(name)) : null;
        T pojo = EntitySelectBuilder.newRow(cls);
        fill(prefix, pojo);
        return pojo;
    }

    /** Sets the pojo's {@code @Column} properties that the map holds; the others keep their values. */
    public <T> T getPojo(T pojo) {
        fill("", pojo);
        return pojo;
    }

    private void fill(String prefix, Object pojo) {
        // The filled list also holds the @Transient properties that have a @Column.
        for (Prop p : props(pojo.getClass(), true)) {
            String key = prefix + p.key;
            // An instance of the type held under the key itself is set as it is, by the branch
            // below. Otherwise the property is built from its flattened keys.
            if (isNested(p.type) && !p.type.isInstance(get(key))) {
                String inner = key + NESTED;
                // With no inner keys at all, the pojo's entity value is left untouched.
                if (keySet().stream().anyMatch(k -> k.regionMatches(true, 0, inner, 0, inner.length()))) {
                    // An entity value already there is filled in place; a null one gets a new row.
                    Object v = p.get(pojo) != null ? p.get(pojo) : EntitySelectBuilder.newRow(p.type);
                    fill(inner, v);
                    p.set(pojo, v);
                }
            } else if (containsKey(key)) {
                // Read through getParameter, so an observable gives its value and the parameter
                // bean's value wins over the map's.
                Object v = convert(getParameter(key), p.type);
                // A null is not set into a primitive, whose setter would refuse it; the property
                // keeps its value.
                if (v != null || !p.type.isPrimitive())
                    p.set(pojo, v);
            }
        }
    }

    /** A bean property of a pojo: read by its getter, set by its setter, keyed by its column. */
    private static final class Prop {
        final String name;
        final String key;
        final Class<?> type;
        final Method getter;
        final Method setter;

        Prop(String name, Method getter, Method setter) {
            Column c = getter.getAnnotation(Column.class);
            this.name = name;
            // With no @Column name, the key is the name as it follows get or is: getDocNum gives
            // DocNum.
            this.key = c == null || c.name().isEmpty() ? name : c.name();
            // The setter is looked up with this same type, so a property whose setter takes
            // another type is left out.
            this.type = getter.getReturnType();
            this.getter = getter;
            this.setter = setter;
        }

        Object get(Object pojo) {
            try {
                return getter.invoke(pojo);
            } catch (ReflectiveOperationException ex) {
                // Reflection failures, and failures inside the getter or setter, come out
                // unchecked.
                throw new IllegalStateException(ex);
            }
        }

        void set(Object pojo, Object v) {
            try {
                setter.invoke(pojo, v);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static final Map<Class<?>, List<Prop>> PROPS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Prop>> FILLED = new ConcurrentHashMap<>();

    /** The class's bean properties with a getter and a setter, less the {@code @Transient} ones. */
    private static List<Prop> props(Class<?> cls) {
        return props(cls, false);
    }

    /**
     * With {@code filled}, the properties a block's values fill: also the {@code @Transient} ones
     * named by a {@code @Column} (a LOB's data, the file it is saved to).
     */
    private static List<Prop> props(Class<?> cls, boolean filled) {
        return (filled ? FILLED : PROPS).computeIfAbsent(cls, c -> {
            List<Prop> l = new ArrayList<>();
            for (Method g : c.getMethods()) {
                // Methods with parameters and Object's own getters, such as getClass, are skipped.
                // @Transient ones are skipped unless the filled list is built and they carry
                // @Column.
                if (g.getParameterCount() != 0 || g.getDeclaringClass() == Object.class
                        || g.isAnnotationPresent(Transient.class) && !(filled && g.isAnnotationPresent(Column.class)))
                    continue;
                // is counts only for boolean or Boolean results. A bare get or is gives an empty
                // name and is skipped.
                String n = g.getName().startsWith("get") ? g.getName().substring(3)
                        : g.getName().startsWith("is") && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class) ? g.getName().substring(2) : null;
                if (n == null || n.isEmpty())
                    continue;
                try {
                    // The setter must be public and take exactly the getter's type.
                    l.add(new Prop(n, g, c.getMethod("set" + n, g.getReturnType())));
                } catch (NoSuchMethodException ex) {
                    // read-only: not a parameter
                }
            }
            return l;
        });
    }

    /** A block's value as a property type: enums from their names, flags from Y/1, else as data sets convert. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Class<?> type) {
        // A null stays null, even for a primitive type; fill does not set such nulls.
        if (v == null || type.isInstance(v))
            return v;
        if (type.isEnum())
            return v.toString().isBlank() ? null : Enum.valueOf((Class) type, v.toString().trim());
        if (type == Boolean.class || type == boolean.class)
            return v instanceof Number ? ((Number) v).intValue() != 0 : "Y".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()) || "TRUE".equalsIgnoreCase(v.toString());
        if (type == LocalDate.class && v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp))
            v = new java.sql.Timestamp(((java.util.Date) v).getTime());
        if (type.isPrimitive())
            type = type == long.class ? Long.class : type == int.class ? Integer.class : type == double.class ? Double.class : type;
        try {
            // a LOB comes back from the database as its text or bytes
            if (type == java.sql.Clob.class)
                return new TextClob(v.toString());
            if (type == java.sql.Blob.class && v instanceof byte[])
                return new javax.sql.rowset.serial.SerialBlob((byte[]) v);
        } catch (java.sql.SQLException ex) {
            throw new IllegalArgumentException(ex);
        }
        return EntitySelectBuilder.convert(v, type);
    }

    /** A LOB's text held in memory; a substring past its end gives what there is, as the database's LOBs do. */
    private static final class TextClob extends javax.sql.rowset.serial.SerialClob {
        private static final long serialVersionUID = 1L;

        TextClob(String text) throws java.sql.SQLException {
            super(text.toCharArray());
        }

        @Override
        public String getSubString(long pos, int length) throws javax.sql.rowset.serial.SerialException {
            // Positions count from 1, and the length is cut to what is left. With 10 characters,
            // position 8 and length 5 give the 3 characters 8 to 10.
            return super.getSubString(pos, (int) Math.min(length, Math.max(0, length() - pos + 1)));
        }
    }

    /** Whether values of the type are entities of their own, put in by their columns. */
    private static boolean isNested(Class<?> type) {
        // Only classes marked @Entity count as entities.
        return type.isAnnotationPresent(Entity.class);
    }

    /** The value; an {@link ObservableValue} gives its current value. */
    @Override
    public Object getParameter(String key) {
        // The bean's plain columns, matched ignoring case, are read afresh on each call and win
        // over the map.
        if (parameterBean != null)
            for (Prop p : props(parameterBean.getClass()))
                if (p.key.equalsIgnoreCase(key) && !isNested(p.type))
                    return p.get(parameterBean);
        Object v = get(key);
        // An entity value is refilled from its flattened keys on each read, so the OUT values
        // under key$Column show in it.
        if (v != null && isNested(v.getClass()))
            fill(key + NESTED, v);
        return v instanceof ObservableValue ? ((ObservableValue<?>) v).getValue() : v;
    }

    /** The value as it is held. */
    public Object getParam(String key) {
        return getParameter(key);
    }

    /** The value as the class: an enum from its name, a number or date converted; no value is null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <V> V get(String key, Class<V> cls) {
        Object v = getParameter(key);
        // Goes through convert, so enums come from their names and flags read as in is.
        return (V) convert(v, cls);
    }

    /** Whether no value is held under the name. */
    public boolean isNull(String key) {
        return getParameter(key) == null;
    }

    /** Whether the value is a yes: Y, 1 or true. */
    public boolean is(String key) {
        // No value, or an unknown text, is false.
        return Boolean.TRUE.equals(convert(getParameter(key), Boolean.class));
    }

    /** The value as text; no value is the empty text. */
    public String getStringVal(String key) {
        String s = getString(key);
        return s == null ? "" : s;
    }

    public String getString(String key) {
        Object v = getParameter(key);
        return v == null ? null : v.toString();
    }

    public Long getLong(String key) {
        return (Long) EntitySelectBuilder.convert(getParameter(key), Long.class);
    }

    /** The value as an int; no value is 0. */
    public int getIntValue(String key) {
        // The cast relies on the conversion giving an Integer.
        Integer v = (Integer) EntitySelectBuilder.convert(getParameter(key), Integer.class);
        return v == null ? 0 : v;
    }

    public BigDecimal getBigDecimal(String key) {
        return (BigDecimal) EntitySelectBuilder.convert(getParameter(key), BigDecimal.class);
    }

    public LocalDate getLocalDate(String key) {
        return (LocalDate) convert(getParameter(key), LocalDate.class);
    }

    /** A collection value (a PL/SQL table or a cursor's rows) as a list; no value is an empty list. */
    @SuppressWarnings("unchecked")
    public <E> List<E> getList(String key) {
        Object v = getParameter(key);
        if (v == null)
            return new ArrayList<>();
        // A list is given as held, not copied: changing it changes the map's value.
        if (v instanceof List)
            return (List<E>) v;
        // An array is copied into a new list.
        if (v instanceof Object[])
            return new ArrayList<>(java.util.Arrays.asList((E[]) v));
        // Any other single value is a one-element list.
        List<E> l = new ArrayList<>();
        l.add((E) v);
        return l;
    }

    /**
     * A collection value with its elements as the class: cursor rows (maps by column name) become pojos, plain values are converted.
     * @throws SQLExpressionException a row or value the block gave cannot be made into the class
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> getList(String key, Class<? extends E> cls) throws SQLExpressionException {
        List<E> l = new ArrayList<>();
        for (Object o : getList(key)) {
            try {
                // Nulls and elements already of the class go in as they are.
                if (o == null || cls.isInstance(o))
                    l.add((E) o);
                else if (o instanceof Map) {
                    // The row is made a ParamMap, so its column names match the pojo's columns
                    // ignoring case.
                    ParamMap row = new ParamMap();
                    ((Map<String, Object>) o).forEach(row::put);
                    l.add(row.getPojo(cls));
                } else
                    l.add((E) convert(o, cls));
            } catch (RuntimeException ex) {
                // Any runtime failure for one element fails the whole list, with the key and the
                // value in the message.
                throw new SQLExpressionException(key + ": " + o + " cannot be read as " + cls.getSimpleName(), null, ex);
            }
        }
        return l;
    }

    /** Runs the named block of the URL in the session; the block's OUT values land in this map. */
    public ParamMap exec(TaskContext tc, URL url, String name) throws SQLExpressionException {
        // The block runs first; its OUT values of object types are rebuilt after it.
        SQLExpressionFactory.INSTANCE().execute(url, name, tc.getConnection(), this);
        // an OUT value of an object type comes back flattened: the block names its class
        for (Map.Entry<String, String> o : SQLExpressionFactory.INSTANCE().getObjects(url, name).entrySet())
            try {
                // An unknown class name fails the whole call, and the objects after it are not
                // rebuilt.
                Class<?> cls = Class.forName(o.getValue());
                Object held = get(o.getKey());
                // a cursor's rows (a java.sql.ResultSet read from its start, or a table of objects),
                // or a plain value (a LOB's text) as the class; else flattened
                Object v = !(held instanceof List) ? getPojo(cls, o.getKey())
                        : ResultSet.class.isAssignableFrom(cls) ? rowSet(getList(o.getKey())) : getList(o.getKey(), cls);
                // If nothing was flattened and the class is not an entity, the held value is
                // converted, e.g. a LOB's text into a Clob.
                if (v == null && held != null && !isNested(cls))
                    v = convert(held, cls);
                // A null leaves the held value as the block gave it.
                if (v != null)
                    put(o.getKey(), v);
            } catch (ClassNotFoundException ex) {
                throw new SQLExpressionException(name + ": no class " + o.getValue(), null, ex);
            } catch (SQLException ex) {
                throw new SQLExpressionException(name + ": " + o.getKey() + ": " + ex.getMessage(), null, ex);
            }
        return this;
    }

    /** A cursor's rows (maps of the same labels, in order) as a ResultSet before its first row. */
    private static ResultSet rowSet(List<Map<String, Object>> rows) throws SQLException {
        CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
        // No rows give an empty row set without metadata.
        if (rows.isEmpty())
            return rs;
        // Labels and column types come from the first row; every row is read by these labels. A
        // null in the first row gives JAVA_OBJECT.
        List<String> labels = new ArrayList<>(rows.get(0).keySet());
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(labels.size());
        for (int c = 1; c <= labels.size(); c++) {
            Object v = rows.get(0).get(labels.get(c - 1));
            md.setColumnName(c, labels.get(c - 1));
            md.setColumnLabel(c, labels.get(c - 1));
            md.setColumnType(c, v instanceof Number ? Types.NUMERIC : v instanceof String ? Types.VARCHAR : Types.JAVA_OBJECT);
        }
        rs.setMetaData(md);
        for (Map<String, Object> r : rows) {
            rs.moveToInsertRow();
            for (int c = 1; c <= labels.size(); c++)
                rs.updateObject(c, r.get(labels.get(c - 1)));
            rs.insertRow();
            rs.moveToCurrentRow();
            // A row set inserts after the current row, so moving to the last row keeps the rows in
            // list order.
            rs.last();
        }
        // Before the first row, so the reader starts with next().
        rs.beforeFirst();
        return rs;
    }

    /** Runs the named block of the class's PL/SQL file ({@link #getPlsqlUrl}). */
    public ParamMap exec(TaskContext tc, Class<?> cls, String name) throws SQLExpressionException {
        return exec(tc, getPlsqlUrl(cls), name);
    }

    /** Runs the named block of the URL in the controller's session. */
    public ParamMap exec(AbstractBaseController<?> ctl, URL url, String name) throws SQLExpressionException {
        return exec(ctl.getTaskContext(), url, name);
    }

    /** Runs the named block of the controller class's PL/SQL file in the controller's session. */
    public ParamMap exec(AbstractBaseController<?> ctl, String name) throws SQLExpressionException {
        return exec(ctl.getTaskContext(), getPlsqlUrl(ctl.getClass()), name);
    }

    /**
     * Runs the named block of the controller class's file in the background; then gives this map to
     * {@code result} on the FX thread. A failure goes to the controller's {@code handleException}.
     */
    public void execParallel(AbstractBaseController<?> ctl, String name, Consumer<ParamMap> result) {
        execParallel(ctl, getPlsqlUrl(ctl.getClass()), name, result);
    }

    /** {@link #execParallel(AbstractBaseController, String, Consumer)} with the block from the URL. */
    public void execParallel(AbstractBaseController<?> ctl, URL url, String name, Consumer<ParamMap> result) {
        // No pane is given, so the form stays usable while the block runs.
        run(ctl, url, name, result, null);
    }

    /**
     * Runs a long operation (the named block of the controller class's file) in the background,
     * the form's content disabled meanwhile; then gives this map to {@code result} on the FX thread.
     */
    public void execLongOps(AbstractBaseController<?> ctl, String name, Consumer<ParamMap> result) {
        execLongOps(ctl, getPlsqlUrl(ctl.getClass()), name, result);
    }

    /** {@link #execLongOps(AbstractBaseController, String, Consumer)} with the block from the URL. */
    public void execLongOps(AbstractBaseController<?> ctl, URL url, String name, Consumer<ParamMap> result) {
        run(ctl, url, name, result, ctl.getContentPane());
    }

    private void run(AbstractBaseController<?> ctl, URL url, String name, Consumer<ParamMap> result, Parent busy) {
        // Disabled before the thread starts, so the user cannot act while the block runs.
        if (busy != null)
            busy.setDisable(true);
        Thread t = new Thread(() -> {
            Throwable error = null;
            try {
                // The block fills this map on the background thread; the result handler reads it
                // on the FX thread only afterwards.
                exec(ctl.getTaskContext(), url, name);
            } catch (Throwable ex) {
                error = ex;
            }
            Throwable failed = error;
            Platform.runLater(() -> {
                // The pane is enabled again in both outcomes, before the result or the handler
                // runs.
                if (busy != null)
                    busy.setDisable(false);
                if (failed != null)
                    ctl.handleException(failed);
                else if (result != null)
                    result.accept(this);
            });
        }, "plsql " + name);
        // A daemon thread: a block still running does not keep the application alive on exit.
        t.setDaemon(true);
        t.start();
    }
}
