package ru.dorrara.db.expr;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs statements and the named blocks of a class's PL/SQL file with named parameters.
 * <p>
 * A file ({@code <package>/plsql/<ClassName>.xml}) holds its blocks as
 * <pre>
 * &lt;blocks&gt;
 *   &lt;block name="Name" [list="KEY"]&gt;&lt;![CDATA[ one statement with :name binds ]]&gt;&lt;/block&gt;
 * &lt;/blocks&gt;
 * </pre>
 * The block's {@code :name}s are bound from the parameter map (names compared without case; an
 * enum key stands for its {@code name()}). What the block gives back are its OUT values: each
 * result set it yields (a {@code SELECT}, or a {@code CALL} of a procedure that ends by selecting
 * its results) puts the columns of its first row into the map under their labels; with
 * {@code list="KEY"} the rows of its last result set go into the map under KEY as a list of
 * column maps instead; a list of several keys ({@code list="K1,K2"}), or one key that is a column's
 * label, puts each key's column there as a list of values; groups of such keys split by {@code ;}
 * ({@code list="K1,K2;G;A"}) take the last result sets, one each, in order. A key the map already holds in another case or as an enum keeps its form.
 * With {@code cursor="KEY"} the last result set also goes under KEY whole, as a disconnected
 * {@link javax.sql.rowset.CachedRowSet} (Oracle's OUT REF CURSOR, read as a {@link ResultSet}).
 */
public class SQLExpressionFactory {

    /**
     * The one instance whose file cache all callers share.
     */
    private static final SQLExpressionFactory INSTANCE = new SQLExpressionFactory();

    /** One block of a file: its text and where its rows go. */
    private static final class Block {
        final String sql;
        final String list;
        final String objects;
        /**
         * Not final: read() sets it right after the block is put into the file's map.
         */
        String cursor;

        Block(String sql, String list, String objects) {
            this.sql = sql;
            this.list = list;
            this.objects = objects;
        }
    }

    /**
     * Blocks of each file by URL text, read once and kept for the life of the instance. Two first
     * callers at once may each read the same file, and the later map replaces the earlier.
     */
    private final Map<String, Map<String, Block>> files = new ConcurrentHashMap<>();

    public static SQLExpressionFactory INSTANCE() {
        return INSTANCE;
    }

    /**
     * The PL/SQL file of a class: {@code <package>/plsql/<ClassName>.xml}, else its outer class's,
     * else its superclass's; null when none has one.
     */
    public static URL getDefaultSQLExpressionUrl(Class<?> cls) {
        // Order is the class, then its outer classes, then the same for each superclass, stopping
        // at Object. For Outer.Inner extends Base that is Inner, Outer, then Base and its outer
        // classes.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Class<?> o = c; o != null; o = o.getEnclosingClass()) {
                // A relative name resolves against o's own package, so each class is looked for
                // beside itself.
                URL url = o.getResource("plsql/" + o.getSimpleName() + ".xml");
                if (url != null)
                    return url;
            }
        return null;
    }

    /** Runs the named block of the file with the map's values; its OUT values land in the map. */
    public void execute(URL url, String name, Connection con, Map<?, ?> params) throws SQLExpressionException {
        execute(url, name, con, params, null);
    }

    /** As {@link #execute(URL, String, Connection, Map)}; {@code running}, when given, gets the statement while it runs (to cancel it). */
    public void execute(URL url, String name, Connection con, Map<?, ?> params, Consumer<Statement> running) throws SQLExpressionException {
        Block b = block(url, name);
        run(b.sql, b.list, con, params, running, b.cursor);
    }

    /** Runs the named block with its binds taken in the order they first appear from the values. */
    public void execute(URL url, String name, Connection con, Object... params) throws SQLExpressionException {
        Block b = block(url, name);
        // Distinct names in the order they first appear. For ":a … :b … :a" with values (1, 2),
        // a=1 and b=2. Extra values are ignored, and names left without a value bind null.
        List<String> names = NamedSQL.parse(b.sql).getDistinctNames();
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < names.size() && i < params.length; i++)
            m.put(names.get(i), params[i]);
        run(b.sql, b.list, con, m, null);
    }

    /** Runs a statement with the map's values for its binds; result columns land in the map. */
    public static void execute(String sql, Connection con, Map<?, ?> params) throws SQLExpressionException {
        run(sql, null, con, params, null);
    }

    /**
     * The OUT values of an object type that a block gives back flattened ({@code id$Num}), as its
     * attribute {@code object="id=<class>;…"} names them: name to class name (Oracle's type map).
     */
    public Map<String, String> getObjects(URL url, String name) throws SQLExpressionException {
        // Pieces without '=' are skipped. Only the first '=' splits, so "a=b=c" gives a to "b=c".
        Map<String, String> m = new LinkedHashMap<>();
        for (String d : block(url, name).objects.split(";"))
            if (d.contains("="))
                m.put(d.substring(0, d.indexOf('=')).trim(), d.substring(d.indexOf('=') + 1).trim());
        return m;
    }

    /** The text of a named block. */
    public String getSQL(URL url, String name) throws SQLExpressionException {
        return block(url, name).sql;
    }

    private Block block(URL url, String name) throws SQLExpressionException {
        if (url == null)
            throw new SQLExpressionException("no PL/SQL file for block " + name);
        Map<String, Block> blocks = files.get(url.toString());
        if (blocks == null) {
            blocks = read(url);
            files.put(url.toString(), blocks);
        }
        Block b = blocks.get(name);
        if (b == null)
            throw new SQLExpressionException(url + ": no block " + name);
        return b;
    }

    private static Map<String, Block> read(URL url) throws SQLExpressionException {
        try (InputStream in = url.openStream()) {
            // Every block element at any depth, in document order.
            NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("block");
            Map<String, Block> m = new HashMap<>();
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                // A later block with the same name replaces an earlier one. An empty list
                // attribute means no list mode.
                m.put(e.getAttribute("name"), new Block(e.getTextContent().trim(), e.getAttribute("list").isEmpty() ? null : e.getAttribute("list"), e.getAttribute("object")));
                m.get(e.getAttribute("name")).cursor = e.getAttribute("cursor").isEmpty() ? null : e.getAttribute("cursor");
            }
            return m;
        } catch (Exception ex) {
            // Any failure to open, parse or read the file ends up here, with the URL in the
            // message and no SQL.
            throw new SQLExpressionException(url + ": " + ex.getMessage(), null, ex);
        }
    }

    /** The value of a bind: the map's entry whose key (an enum by its name) equals the name without case. */
    static Object valueOf(Map<?, ?> params, String name) {
        // A name with no matching key, or a key mapped to null, gives null, which is bound as SQL
        // NULL.
        Object key = keyOf(params, name);
        return key == null ? null : params.get(key);
    }

    private static Object keyOf(Map<?, ?> params, String name) {
        if (params == null)
            return null;
        // When keys differ only in case, the first one in the map's iteration order wins.
        for (Object k : params.keySet())
            if (k != null && name.equalsIgnoreCase(k instanceof Enum ? ((Enum<?>) k).name() : k.toString()))
                return k;
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void put(Map<?, ?> params, String name, Object value) {
        // Reusing the found key overwrites an entry held in another case or as an enum, instead of
        // adding a second one. The map must be modifiable whenever a result set is read.
        Object key = keyOf(params, name);
        ((Map) params).put(key != null ? key : name, value);
    }

    private static void run(String sql, String list, Connection con, Map<?, ?> params, Consumer<Statement> running) throws SQLExpressionException {
        run(sql, list, con, params, running, null);
    }

    private static void run(String sql, String list, Connection con, Map<?, ?> params, Consumer<Statement> running, String cursor) throws SQLExpressionException {
        NamedSQL n = NamedSQL.parse(sql);
        try (PreparedStatement st = con.prepareStatement(n.getJdbc())) {
            // Names come one per bind place, so a name used twice is bound twice.
            for (int i = 0; i < n.getNames().size(); i++)
                st.setObject(i + 1, jdbcValue(valueOf(params, n.getNames().get(i))));
            // Handed over before execute, so the caller holds the statement while it runs and can
            // cancel it.
            if (running != null)
                running.accept(st);
            boolean rs = st.execute();
            // list="G1;G2;…": the last result sets, in order, go under the groups
            String[] groups = list == null ? new String[0] : list.split(";");
            // Keeps at most groups.length result sets, the newest. An older one is flushed to its
            // first row's columns.
            java.util.Deque<List<Map<String, Object>>> tail = new java.util.ArrayDeque<>();
            java.util.Deque<List<String>> tailLabels = new java.util.ArrayDeque<>();
            // JDBC has no more results only when there is no result set and the update count is
            // -1. Update counts themselves are skipped.
            while (true) {
                if (rs) {
                    try (ResultSet set = st.getResultSet()) {
                        ResultSet r = set;
                        if (cursor != null) {
                            // the rows are read from a copy; the set handed over stays before its first row
                            javax.sql.rowset.CachedRowSet c = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
                            c.populate(set);
                            // Each result set replaces the one before under the cursor key, so the
                            // last one stays.
                            put(params, cursor, c);
                            // Rows are read from a copy so the set handed over is not moved past
                            // its rows.
                            r = c.createCopy();
                        }
                        ResultSetMetaData md = r.getMetaData();
                        List<Map<String, Object>> rows = new ArrayList<>();
                        while (r.next()) {
                            Map<String, Object> row = new LinkedHashMap<>();
                            for (int c = 1; c <= md.getColumnCount(); c++)
                                row.put(md.getColumnLabel(c), r.getObject(c));
                            rows.add(row);
                            if (list == null)
                                break;
                        }
                        if (list != null) {
                            List<String> labels = new ArrayList<>();
                            for (int c = 1; c <= md.getColumnCount(); c++)
                                labels.add(md.getColumnLabel(c));
                            tail.addLast(rows);
                            tailLabels.addLast(labels);
                            // with a list, a result set before the listed ones gives its first row's columns
                            if (tail.size() > groups.length) {
                                List<Map<String, Object>> first = tail.removeFirst();
                                tailLabels.removeFirst();
                                if (!first.isEmpty())
                                    first.get(0).forEach((k, v) -> put(params, k, v));
                            }
                        }
                        else if (!rows.isEmpty())
                            rows.get(0).forEach((k, v) -> put(params, k, v));
                    }
                } else if (st.getUpdateCount() == -1)
                    break;
                rs = st.getMoreResults();
            }
            // With fewer result sets than groups, the last groups are filled. For list="A;B;C" and
            // one result set, g starts at 2 and the set goes to C.
            for (int g = groups.length - tail.size(); !tail.isEmpty(); g++)
                putList(params, groups[g], tail.removeFirst(), tailLabels.removeFirst());
        } catch (SQLException ex) {
            throw new SQLExpressionException(ex.getMessage(), sql, ex);
        }
    }

    /**
     * The rows of a list block under its key; where the list names several keys (comma-separated)
     * or one key that is a column's label, each key gets that column's values (a PL/SQL table of
     * values).
     */
    private static void putList(Map<?, ?> params, String list, List<Map<String, Object>> rows, List<String> labels) {
        String[] keys = list.trim().split("\\s*,\\s*");
        if (keys.length == 1 && labels.stream().noneMatch(keys[0]::equalsIgnoreCase)) {
            put(params, list, rows);
            return;
        }
        for (String k : keys) {
            // The label is matched without case. A key with no such label gets a null for every
            // row.
            String label = labels.stream().filter(k::equalsIgnoreCase).findFirst().orElse(k);
            List<Object> values = new ArrayList<>();
            for (Map<String, Object> r : rows)
                values.add(r.get(label));
            put(params, k, values);
        }
    }

    /**
     * A value as JDBC takes it: an enum by its name; a collection (a PL/SQL table of values or of
     * records) as the text of a JSON array, which a block reads with {@code JSON_TABLE}.
     */
    static Object jdbcValue(Object v) {
        // Unwrapped first, so a property holding a collection still goes as JSON.
        if (v instanceof javafx.beans.value.ObservableValue)
            v = ((javafx.beans.value.ObservableValue<?>) v).getValue();
        // A primitive array such as byte[] is not an Object[] and goes to JDBC as it is.
        if (v instanceof java.util.Collection || v instanceof Object[])
            return json(v);
        return v instanceof Enum ? ((Enum<?>) v).name() : v;
    }

    /** JSON of a value: a collection an array, a map or a bean an object (a bean by its getters, named by their {@code @Column}). */
    private static String json(Object v) {
        if (v == null)
            return "null";
        if (v instanceof Number || v instanceof Boolean)
            return v.toString();
        if (v instanceof Object[])
            v = java.util.Arrays.asList((Object[]) v);
        if (v instanceof java.util.Collection)
            return ((java.util.Collection<?>) v).stream().map(SQLExpressionFactory::json).collect(java.util.stream.Collectors.joining(",", "[", "]"));
        if (v instanceof Map)
            return ((Map<?, ?>) v).entrySet().stream().map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue()))
                    .collect(java.util.stream.Collectors.joining(",", "{", "}"));
        if (v instanceof CharSequence || v instanceof Enum || v instanceof Character || v instanceof java.time.temporal.Temporal || v instanceof java.util.Date) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : (v instanceof Enum ? ((Enum<?>) v).name() : v.toString()).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            // Stopping at Object keeps getClass out of the properties.
            for (java.beans.PropertyDescriptor pd : java.beans.Introspector.getBeanInfo(v.getClass(), Object.class).getPropertyDescriptors())
                if (pd.getReadMethod() != null) {
                    javax.persistence.Column c = pd.getReadMethod().getAnnotation(javax.persistence.Column.class);
                    m.put(c != null && !c.name().isEmpty() ? c.name() : pd.getName(), pd.getReadMethod().invoke(v));
                }
        } catch (ReflectiveOperationException | java.beans.IntrospectionException ex) {
            // Unchecked, so it is not caught as SQLException in run() and leaves execute as it is.
            throw new IllegalArgumentException(v.getClass().getName() + " cannot be bound: " + ex.getMessage(), ex);
        }
        return json(m);
    }
}
