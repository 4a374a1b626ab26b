package ru.dorrara.dataset.impl;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Reads an entity class's {@code @Table}, {@code @Column} and {@code @NamedNativeQuery}
 * annotations, builds the select that loads its rows and maps result rows onto new entities.
 */
public class EntitySelectBuilder {

    /** One {@code @Column} property of an entity: its getter, setter and annotations. */
    public static class Property {
        private final String name;
        private final Method getter;
        private final Method setter;
        private final Column column;

        Property(String name, Method getter, Method setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            this.column = getter.getAnnotation(Column.class);
        }

        public String getName() { return name; }
        public String getColumnName() { return column.name().isEmpty() ? name : column.name(); }
        public Column getColumn() { return column; }
        public Class<?> getType() { return getter.getReturnType(); }
        public boolean isId() { return getter.isAnnotationPresent(Id.class); }
        public <A extends java.lang.annotation.Annotation> A getAnnotation(Class<A> a) { return getter.getAnnotation(a); }

        public Object get(Object row) {
            try {
                return getter.invoke(row);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /** Sets the value, converted to the property's type. */
        public void set(Object row, Object value) {
            try {
                // Method.invoke does not convert arguments, so a BigDecimal read for a long setter
                // is turned into a long first.
                setter.invoke(row, convert(value, getType()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * One map per class, built once and shared between threads.
     */
    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

    private final Class<?> rowClass;

    /** A builder of the select of the class ({@link #build()}). */
    public EntitySelectBuilder(Class<?> rowClass) {
        this.rowClass = rowClass;
    }

    /** The select of the class: its own named native query, else its columns from its table. */
    public String build() {
        return select(rowClass, null, null);
    }

    /** The {@code @Column} properties of the class, keyed by property name in upper case. */
    public static Map<String, Property> properties(Class<?> rowClass) {
        return PROPERTIES.computeIfAbsent(rowClass, c -> {
            Map<String, Property> m = new LinkedHashMap<>();
            // getMethods gives public methods, inherited ones too, in no set order. The
            // LinkedHashMap keeps that order, and it becomes the column order of the select.
            for (Method g : c.getMethods()) {
                if (g.getParameterCount() != 0 || !g.isAnnotationPresent(Column.class) || g.isAnnotationPresent(Transient.class))
                    continue;
                String n = g.getName().startsWith("get") ? g.getName().substring(3) : g.getName().startsWith("is") ? g.getName().substring(2) : null;
                if (n == null)
                    continue;
                try {
                    // Keys are upper-cased so result labels match whatever their case; the setter
                    // must take exactly the getter's return type.
                    m.put(n.toUpperCase(), new Property(n, g, c.getMethod("set" + n, g.getReturnType())));
                } catch (NoSuchMethodException ex) {
                    // One @Column getter without such a setter fails the whole class. Nothing is
                    // cached then, so the next call tries again.
                    throw new IllegalArgumentException(c.getName() + ": no setter for " + n, ex);
                }
            }
            // Unmodifiable because every caller shares the cached map.
            return Collections.unmodifiableMap(m);
        });
    }

    /** The table named by {@code @Table}. */
    public static String tableName(Class<?> rowClass) {
        Table t = rowClass.getAnnotation(Table.class);
        if (t == null)
            throw new IllegalArgumentException(rowClass.getName() + " has no @Table");
        return t.name();
    }

    /**
     * The select for the class: its own named native query when it declares one, else the
     * {@code @Column}s of its {@code @Table}; restricted by {@code filter} and ordered by
     * {@code orderBy} when given.
     */
    public static String select(Class<?> rowClass, String filter, String orderBy) {
        String q = namedQuery(rowClass);
        if (q != null)
            return restrict(q, filter, orderBy);
        List<String> cols = new ArrayList<>();
        properties(rowClass).values().forEach(p -> cols.add(selectName(p)));
        // The table gets no alias, so a filter names its columns plainly.
        return "SELECT " + String.join(", ", cols) + " FROM " + tableName(rowClass) + where(filter, orderBy);
    }

    /** The class's own named native query, null where it declares none. */
    public static String namedQuery(Class<?> rowClass) {
        // Only an annotation declared on this class counts, not one on a superclass.
        NamedNativeQuery q = rowClass.getDeclaredAnnotation(NamedNativeQuery.class);
        // Renaming runs first, on calls written with an argument list; oracleCalls then leaves
        // them alone, as they are followed by "(".
        return q == null ? null : oracleCalls(overloads(q.query()));
    }

    /** Functions called in given queries with more argument lists than one: the stand-in's name for each argument count. */
    private static final java.util.Map<String, java.util.Map<Integer, String>> OVERLOADS = java.util.Map.of(
            "PRDOC.GET_REPORT_NAME", java.util.Map.of(2, "PRDOC.Get_Report_Name2", 3, "PRDOC.Get_Report_Name3"));

    /**
     * Quoted text and comments are matched whole, with group 1 null, so names inside them are put
     * back unchanged. Group 1 is a two-part name that follows no word character, "$", "#" or ".",
     * and comes before "(".
     */
    private static final java.util.regex.Pattern CALL = java.util.regex.Pattern.compile(
            "(?s)'[^']*'|\"[^\"]*\"|--[^\n]*|/\\*.*?\\*/|(?<![\\w$#.])([A-Za-z_][\\w$#]*\\.[A-Za-z_][\\w$#]*)(?=\\s*\\()");

    /**
     * The query with each call of an overloaded function ({@link #OVERLOADS}) under the stand-in's
     * name for its argument count (MariaDB has no overloading), as PreferencesWorker does with
     * {@code IIF} of 4 arguments in macros. Quoted text and comments are left alone.
     */
    static String overloads(String sql) {
        java.util.regex.Matcher m = CALL.matcher(sql);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            java.util.Map<Integer, String> names = m.group(1) == null ? null : OVERLOADS.get(m.group(1).toUpperCase());
            // The name is kept when the argument count has no entry. With a count of 2,
            // PRDOC.GET_REPORT_NAME becomes PRDOC.Get_Report_Name2.
            String name = names == null ? null : names.get(ru.dorrara.db.expr.NamedSQL.arguments(sql, sql.indexOf('(', m.end())));
            // quoteReplacement keeps a "$" in a name from being read as a group reference.
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(name == null ? m.group() : name));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Oracle's calls without an argument list in a named query, as the stand-in takes them: the
     * pseudo-column {@code USER} (a bare word) as {@code UTIL.User_Name ()}, and a package function
     * {@code PKG.F} whose {@code PKG} names no table, alias or column of the query (it never
     * stands alone in it) as {@code PKG.F ()}. Quoted text, comments and binds are left alone.
     */
    static String oracleCalls(String sql) {
        // A copy where quoted text, comments and binds are blanked, so that the search below for a
        // bare package name finds none in them.
        String plain = sql.replaceAll("(?s)'[^']*'|\"[^\"]*\"|--[^\n]*|/\\*.*?\\*/|:[\\w$#.]+", "''");
        StringBuilder sb = new StringBuilder();
        int n = sql.length();
        for (int i = 0; i < n; ) {
            char c = sql.charAt(i);
            int e = i + 1;
            if (c == '\'' || c == '"')
                e = sql.indexOf(c, i + 1) < 0 ? n : sql.indexOf(c, i + 1) + 1;
            else if (sql.startsWith("--", i) || sql.startsWith("/*", i))
                e = sql.indexOf(c == '-' ? "\n" : "*/", i) < 0 ? n : sql.indexOf(c == '-' ? "\n" : "*/", i) + (c == '-' ? 1 : 2);
            else if (c == ':' || Character.isLetter(c) || c == '_') {
                // A bind takes dots as well, so ":A.B" is one word and is never rewritten.
                while (e < n && (Character.isLetterOrDigit(sql.charAt(e)) || "_$#".indexOf(sql.charAt(e)) >= 0 || c == ':' && sql.charAt(e) == '.'))
                    e++;
                String w = sql.substring(i, e);
                int f = e + 1;
                while (f < n && (Character.isLetterOrDigit(sql.charAt(f)) || "_$#".indexOf(sql.charAt(f)) >= 0))
                    f++;
                // The second part of a dotted name is never rewritten on its own.
                boolean qualified = i > 0 && sql.charAt(i - 1) == '.';
                // "SELECT PKG.F FROM DUAL" becomes "SELECT PKG.F () FROM DUAL". This is not done
                // after "FROM T", where T also stands alone, nor for a three-part name, a call
                // already made or a sequence's NEXTVAL or CURRVAL.
                if (c != ':' && !qualified && e < n && sql.charAt(e) == '.' && f > e + 1 && !followedBy(sql, f, ".(")
                        && !sql.substring(e + 1, f).matches("(?i)NEXTVAL|CURRVAL")
                        && !java.util.regex.Pattern.compile("(?i)(?<![\\w.$#])" + java.util.regex.Pattern.quote(w) + "(?![\\w$#]|\\s*\\.)").matcher(plain).find()) {
                    sb.append(sql, i, f).append(" ()");
                    i = f;
                    continue;
                }
                // Any case of USER counts, but not USER.X or USER (…).
                if (c != ':' && !qualified && w.equalsIgnoreCase("USER") && !followedBy(sql, e, ".("))
                    w = "UTIL.User_Name ()";
                sb.append(w);
                i = e;
                continue;
            }
            sb.append(sql, i, e);
            i = e;
        }
        return sb.toString();
    }

    /** Whether the first character after position {@code at} and any spaces is one of {@code chars}. */
    private static boolean followedBy(String sql, int at, String chars) {
        while (at < sql.length() && Character.isWhitespace(sql.charAt(at)))
            at++;
        return at < sql.length() && chars.indexOf(sql.charAt(at)) >= 0;
    }

    /** The {@code @Column} names of the class, joined by commas. */
    public static String columnList(Class<?> rowClass) {
        List<String> cols = new ArrayList<>();
        properties(rowClass).values().forEach(p -> cols.add(selectName(p)));
        return String.join(", ", cols);
    }

    /**
     * A column as the select names it. An attribute of an object column ({@code OBJ.ATTR}) is, in
     * the stand-in, a column of that name, written quoted; its label is the name.
     */
    private static String selectName(Property p) {
        String n = p.getColumnName();
        // The dot must come after the first character: ADDR.CITY gives "ADDR.CITY" in double
        // quotes.
        return n.indexOf('.') > 0 && !n.startsWith("\"") ? "\"" + n + "\"" : n;
    }

    /** The rows of a select, restricted by {@code filter} and ordered by {@code orderBy} when given. */
    public static String restrict(String select, String filter, String orderBy) {
        if (filtersTable(select, filter))
            return "SELECT * FROM (" + select + " WHERE " + filter + ") Q" + where(null, orderBy);
        // With an outer order the inner one does not matter, so no LIMIT is added.
        return "SELECT * FROM (" + (orderBy == null || orderBy.isBlank() ? keepOrder(select) : select) + ") Q" + where(filter, orderBy);
    }

    /**
     * Whether the filter names columns of the select's one table ({@code T.col}), the select being
     * {@code SELECT … FROM T} with no clause after: such a filter restricts the table's rows inside
     * the select, before its select list is made (the wrapping derived table has no such columns).
     */
    public static boolean filtersTable(String select, String filter) {
        java.util.regex.Matcher m = ONE_TABLE.matcher(select);
        return filter != null && m.matches()
                && java.util.regex.Pattern.compile("(?i)\\b" + java.util.regex.Pattern.quote(m.group(1)) + "\\.\\w").matcher(filter).find();
    }

    /**
     * A select of plain columns of one table with at most an ORDER BY after its FROM, restricted by
     * {@code cond} ({@code " WHERE …"}) before its order, as the bank's database reads such a list:
     * the condition may name the table's columns that the select list leaves out; null for any
     * other select or no condition.
     */
    public static String restrictPlain(String select, String cond) {
        java.util.regex.Matcher m = PLAIN.matcher(select);
        // cond must start with " WHERE". "SELECT A FROM T ORDER BY A" with " WHERE B = 1" gives
        // SELECT A FROM T WHERE B = 1 ORDER BY A.
        return cond.isEmpty() || !m.matches() ? null : m.group(1) + cond + (m.group(2) == null ? "" : " " + m.group(2));
    }

    /**
     * Bare column names only: no "*", expressions, aliases or qualified names, and an unqualified
     * table.
     */
    private static final java.util.regex.Pattern PLAIN = java.util.regex.Pattern.compile(
            "(?is)(\\s*SELECT\\s+[\\w$#]+(?:\\s*,\\s*[\\w$#]+)*\\s+FROM\\s+[A-Za-z_][\\w$#]*)\\s*(ORDER\\s+BY\\s.*)?");

    /** A select of one table with no clause after its FROM: the table. */
    private static final java.util.regex.Pattern ONE_TABLE = java.util.regex.Pattern.compile("(?is)\\s*SELECT\\s.*\\bFROM\\s+([A-Za-z_][\\w$#]*)\\s*");

    /**
     * The select to wrap as a derived table, its own ORDER BY kept: MariaDB drops the order of a
     * derived table that has no LIMIT, so one that ends in an ORDER BY gets an unbounded LIMIT.
     */
    public static String keepOrder(String select) {
        return hasOwnOrder(select) ? select + " LIMIT 18446744073709551615" : select;
    }

    /** Whether the select ends in an ORDER BY of its own (outside parentheses and quotes), with no LIMIT after it. */
    private static boolean hasOwnOrder(String select) {
        // Only single quotes are tracked, and a doubled quote toggles twice. The last "ORDER BY"
        // at depth 0 wins, found in upper case with exactly one space.
        int depth = 0;
        boolean quoted = false;
        int order = -1;
        String up = select.toUpperCase();
        for (int i = 0; i < up.length(); i++) {
            char c = up.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')')
                depth--;
            else if (!quoted && depth == 0 && up.startsWith("ORDER BY", i))
                order = i;
        }
        // "… ORDER BY A" gives true, "… ORDER BY A LIMIT 10" false, and an ORDER BY inside
        // parentheses false.
        return order >= 0 && !up.substring(order).matches("(?s).*\\bLIMIT\\b.*");
    }

    private static String where(String filter, String orderBy) {
        return (filter == null || filter.isBlank() ? "" : " WHERE " + filter)
                + (orderBy == null || orderBy.isBlank() ? "" : " ORDER BY " + orderBy);
    }

    /** A new, empty entity of the class. */
    public static <T> T newRow(Class<T> rowClass) {
        try {
            // A no-argument constructor is needed; one the caller cannot reach fails here as well.
            return rowClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(rowClass.getName() + " can't be created", ex);
        }
    }

    /** A new entity with the row's values of the properties that {@code which} takes. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T row, Predicate<Property> which) {
        T copy = newRow((Class<T>) row.getClass());
        // Only @Column properties are copied. A value already of the property's type, a Date say,
        // is passed on as it is and so shared.
        properties(row.getClass()).values().stream().filter(which).forEach(p -> p.set(copy, p.get(row)));
        return copy;
    }

    /** A new entity from the current row of the result set; columns with no property are skipped. */
    public static <T> T read(Class<T> rowClass, ResultSet rs) throws SQLException {
        Map<String, Property> props = properties(rowClass);
        T row = newRow(rowClass);
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String label = md.getColumnLabel(i);
            Property p = props.get(label.toUpperCase());
            // A later column of the same property overwrites the earlier value.
            if (p == null) // a property named otherwise than its column (or a qualified column)
                p = props.values().stream().filter(x -> x.getColumnName().equalsIgnoreCase(label)).findFirst().orElse(null);
            if (p != null)
                p.set(row, rs.getObject(i));
        }
        return row;
    }

    /** The constant of the enum type of that name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumOf(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /** A database value converted to a property type. */
    public static Object convert(Object v, Class<?> type) {
        // Null is returned as it is, for primitive types too.
        if (v == null || type.isInstance(v))
            return v;
        // isInstance is false for primitive types, so a Boolean needs this check.
        if (type == boolean.class && v instanceof Boolean)
            return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Long.class || type == long.class) return n.longValue();
            // Narrowing does not check the range: 3000000000 read for an int gives -1294967296.
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Short.class || type == short.class) return n.shortValue();
            if (type == Byte.class || type == byte.class) return n.byteValue();
            // Going through the text keeps a Double's decimal form: 0.1 stays 0.1.
            if (type == BigDecimal.class) return new BigDecimal(n.toString());
            if (type == String.class) return n.toString();
        }
        if (type == java.time.LocalDate.class) {
            if (v instanceof java.sql.Date) return ((java.sql.Date) v).toLocalDate();
            if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime().toLocalDate();
            if (v instanceof java.time.LocalDateTime) return ((java.time.LocalDateTime) v).toLocalDate();
        }
        if (type == java.time.LocalDateTime.class) {
            if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime();
            if (v instanceof java.sql.Date) return ((java.sql.Date) v).toLocalDate().atStartOfDay();
            if (v instanceof java.time.LocalDate) return ((java.time.LocalDate) v).atStartOfDay();
        }
        if (v instanceof java.util.Date && type == java.util.Date.class)
            return new java.util.Date(((java.util.Date) v).getTime());
        if (v instanceof java.time.LocalDateTime && type == java.util.Date.class)
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
        if (v instanceof java.time.LocalDate && type == java.util.Date.class)
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        if (v instanceof String && type != String.class) {
            String s = ((String) v).trim();
            // Blank text gives null. Only boxed Long and Integer are read from text.
            if (s.isEmpty()) return null;
            if (type == Long.class) return Long.valueOf(s);
            if (type == Integer.class) return Integer.valueOf(s);
            if (type == BigDecimal.class) return new BigDecimal(s);
            // The constant's exact name is needed; an unknown one throws IllegalArgumentException.
            if (type.isEnum()) return enumOf(type, s);
            // a date as a text field shows it (dd.MM.yyyy), or in ISO form
            if (type == java.time.LocalDate.class)
                return java.time.LocalDate.parse(s, s.contains(".") ? java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy") : java.time.format.DateTimeFormatter.ISO_LOCAL_DATE);
        }
        if (type == String.class)
            return v.toString();
        throw new IllegalArgumentException("can't convert " + v.getClass().getName() + " to " + type.getName());
    }
}
