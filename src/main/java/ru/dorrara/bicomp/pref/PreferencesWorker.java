package ru.dorrara.bicomp.pref;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.Parent;

import ru.dorrara.db.expr.NamedSQL;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.controls.IJInvControl;
import ru.dorrara.fx.form.controls.JInvRadioButton;
import ru.dorrara.tc.TaskContext;

/**
 * Reads and keeps the {@link Preference} properties of an options object: the user's own values
 * and the bank's values through the database package {@code PREF}, {@link PreferenceType#MACRO}
 * values through the annotation's SQL. Options that are an {@link OdbActionBundle} get their
 * rights read as well.
 */
public final class PreferencesWorker {

    /** How dates are kept as text. */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Matches %NAME% with at least one character between the signs; %% matches nothing and stays
     * in the name.
     */
    private static final Pattern MACRO_NAME = Pattern.compile("%([^%]+)%");

    /** {@code PACKAGE.FUNCTION} not followed by an argument list nor part of a longer name. */
    private static final Pattern PARENLESS_CALL = Pattern.compile("(?<![.\\w\"$])([A-Za-z_][\\w$]*)\\.([A-Za-z_]\\w*)(?![\\w.]|\\s*\\()");

    /**
     * {@code PACKAGE.FUNCTION.FIELD}: a field of the record a package function returns
     * ({@code UTIL.Get_Static.cSmrDel_Argument}), read as {@code PACKAGE$FUNCTION.FIELD} from the
     * one-row view {@code PACKAGE$FUNCTION} that the database holds for the record; a field of a
     * record inside it ({@code ROUTING.Get_Static.rDnv.iDnvSaveRouteType}) as the column
     * {@code rDnv$iDnvSaveRouteType}.
     */
    private static final Pattern RECORD_FIELD = Pattern.compile("(?<![.\\w\"$])([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)*)(?![\\w.]|\\s*\\()");

    private PreferencesWorker() {
    }

    /** One {@link Preference} property of a class. */
    private static final class Pref {
        final String name;
        final Method getter;
        final Method setter;
        final Preference a;

        Pref(String name, Method getter, Method setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            this.a = getter.getAnnotation(Preference.class);
        }
    }

    /**
     * Takes public getters only, inherited ones included, in the unspecified order of getMethods.
     * Each must have a public setter taking exactly the getter's return type, or the whole class
     * is rejected.
     */
    private static List<Pref> prefs(Class<?> cls) {
        List<Pref> l = new ArrayList<>();
        for (Method g : cls.getMethods()) {
            if (g.getParameterCount() != 0 || !g.isAnnotationPresent(Preference.class))
                continue;
            // Both getCalc and isCalc give the name Calc; an annotated method named neither way is
            // skipped.
            String n = g.getName().startsWith("get") ? g.getName().substring(3) : g.getName().startsWith("is") ? g.getName().substring(2) : null;
            if (n == null)
                continue;
            try {
                l.add(new Pref(n, g, cls.getMethod("set" + n, g.getReturnType())));
            } catch (NoSuchMethodException ex) {
                throw new IllegalArgumentException(cls.getName() + ": no setter for preference " + n, ex);
            }
        }
        return l;
    }

    /**
     * A new options object of the class (by its no-argument constructor) with its preferences read.
     * @throws InstantiationException the class has no such constructor, or the constructor failed
     */
    public static <T> T load(TaskContext tc, Class<T> cls) throws IllegalAccessException, InstantiationException, SQLExpressionException {
        T obj;
        try {
            obj = cls.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException | InvocationTargetException ex) {
            throw (InstantiationException) new InstantiationException(cls.getName() + " can't be created").initCause(ex);
        }
        return load(tc, obj);
    }

    /** Reads the object's preferences (the default where none is kept) and, for a bundle, its rights. */
    public static <T> T load(TaskContext tc, T obj) throws SQLExpressionException {
        Connection con = tc.getConnection();
        // Holds the statement being run, so the exception names the one that failed.
        String sql = null;
        try {
            for (Pref p : prefs(obj.getClass())) {
                String v;
                if (p.a.type() == PreferenceType.MACRO) {
                    // A MACRO without a getter leaves the property as the object has it.
                    if (p.a.macroGetter().isEmpty())
                        continue;
                    // The order matters. USER and IIF are rewritten first, then record fields
                    // become view columns. Only then is the source found, since it reads the view
                    // names that recordFields produced (UTIL$Get_Static).
                    String macro = recordFields(overloads(p.a.macroGetter()));
                    sql = "SELECT " + macro + " FROM " + macroSource(macro);
                    try (PreparedStatement st = con.prepareStatement(sql); ResultSet rs = st.executeQuery()) {
                        v = rs.next() ? rs.getString(1) : null;
                    }
                } else {
                    sql = "SELECT PREF." + (p.a.type() == PreferenceType.GLOBAL ? "Get_Global_Pref" : p.a.type() == PreferenceType.UNIVERSAL ? "Get_Universal_Pref" : "Get_Pref") + " (?, ?) FROM DUAL";
                    try (PreparedStatement st = con.prepareStatement(sql)) {
                        st.setString(1, dbName(obj, p));
                        // An empty defaultValue is sent as NULL.
                        st.setString(2, p.a.defaultValue().isEmpty() ? null : p.a.defaultValue());
                        try (ResultSet rs = st.executeQuery()) {
                            v = rs.next() ? rs.getString(1) : null;
                        }
                    }
                    // Only PREF values are upper-cased; a macro's result is used as read. save
                    // upper-cases the same way, so reading back gives what was written.
                    if (v != null && !p.a.caseSensitive())
                        v = v.toUpperCase(Locale.ROOT);
                }
                Object val = fromText(v, p.getter.getReturnType());
                // No value leaves a primitive property as it was, because null can't be passed to
                // it; a boxed or object property is set to null.
                if (val != null || !p.getter.getReturnType().isPrimitive())
                    p.setter.invoke(obj, val);
            }
            if (obj instanceof OdbActionBundle)
                loadRights(con, (OdbActionBundle) obj);
        } catch (SQLException ex) {
            throw new SQLExpressionException(ex.getMessage(), sql, ex);
        } catch (ReflectiveOperationException ex) {
            // Failures of a getter or setter become unchecked. Conversion errors from fromText and
            // unknown %NAME% properties pass through unwrapped.
            throw new IllegalStateException(ex);
        }
        return obj;
    }

    private static void loadRights(Connection con, OdbActionBundle b) throws SQLException {
        try (PreparedStatement st = con.prepareStatement("SELECT ODB_ACCESS_1.Is_Action (?) FROM DUAL")) {
            for (int action : b.getActionList()) {
                st.setInt(1, action);
                try (ResultSet rs = st.executeQuery()) {
                    // One statement serves the whole list. No row, 0 or NULL (getInt gives 0)
                    // means not granted; any other number means granted.
                    b.setAction(action, rs.next() && rs.getInt(1) != 0);
                }
            }
        }
        try (PreparedStatement st = con.prepareStatement("SELECT UTIL.In_Role (?) FROM DUAL")) {
            for (String role : b.getRoleList()) {
                st.setString(1, role);
                try (ResultSet rs = st.executeQuery()) {
                    b.setRole(role, rs.next() && rs.getInt(1) != 0);
                }
            }
        }
    }

    /**
     * The macro with Oracle's pseudo-column {@code USER} (a bare word outside quotes) as the
     * stand-in's {@code UTIL.User_Name ()}, and {@code IIF} called with 4 arguments (condition,
     * then, else, if null) as the stand-in's {@code IIF4}: its {@code IIF} takes 3, and MariaDB
     * has no overloading.
     */
    static String overloads(String macro) {
        StringBuilder sb = new StringBuilder();
        int n = macro.length();
        for (int i = 0; i < n; ) {
            char c = macro.charAt(i);
            // Quoted text is copied unchanged; an unclosed quote runs to the end of the macro.
            if (c == '\'') {
                int e = macro.indexOf('\'', i + 1);
                e = e < 0 ? n - 1 : e;
                sb.append(macro, i, e + 1);
                i = e + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int e = i;
                // $ and # belong to a word, so USER$X or USER# is not taken as USER.
                while (e < n && (Character.isLetterOrDigit(macro.charAt(e)) || "_$#".indexOf(macro.charAt(e)) >= 0))
                    e++;
                String w = macro.substring(i, e);
                int open = e;
                // Only spaces are skipped before a parenthesis; after a tab or a line break the
                // word is not taken as a call.
                while (open < n && macro.charAt(open) == ' ')
                    open++;
                boolean call = open < n && macro.charAt(open) == '(';
                // A word next to a dot (T.USER, USER.COL, UTIL.IIF) is part of a qualified name
                // and is left as is.
                boolean qualified = i > 0 && macro.charAt(i - 1) == '.' || e < n && macro.charAt(e) == '.';
                // Matching ignores case, so user becomes UTIL.User_Name (). IIF (a, b, c, d)
                // becomes IIF4 (a, b, c, d) only when NamedSQL.arguments counts 4 from the
                // parenthesis.
                if (!qualified && !call && w.equalsIgnoreCase("USER"))
                    w = "UTIL.User_Name ()";
                else if (!qualified && call && w.equalsIgnoreCase("IIF") && NamedSQL.arguments(macro, open) == 4)
                    w = "IIF4";
                sb.append(w);
                i = e;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /** The macro with each record field (outside quoted text) read from its record's view ({@link #RECORD_FIELD}). */
    static String recordFields(String macro) {
        StringBuilder sb = new StringBuilder();
        // Only the text between quotes is rewritten. A doubled quote inside a literal splits it
        // into two matches, and both are still copied unchanged.
        Matcher q = Pattern.compile("'[^']*'").matcher(macro);
        int from = 0;
        while (q.find()) {
            sb.append(recordColumns(macro.substring(from, q.start()))).append(q.group());
            from = q.end();
        }
        return sb.append(recordColumns(macro.substring(from))).toString();
    }

    private static String recordColumns(String text) {
        // quoteReplacement keeps $ literal instead of reading it as a group reference.
        // UTIL.Get_Static.cSmrDel_Argument becomes UTIL$Get_Static.cSmrDel_Argument.
        // ROUTING.Get_Static.rDnv.iDnvSaveRouteType becomes
        // ROUTING$Get_Static.rDnv$iDnvSaveRouteType.
        return RECORD_FIELD.matcher(text).replaceAll(m -> Matcher.quoteReplacement(m.group(1) + "$" + m.group(2) + "." + m.group(3).replace('.', '$')));
    }

    /**
     * What a macro is selected from: a function of a package called without parentheses
     * ({@code UTIL.Current_Date}) is read from the one-row view of the package's name that the
     * database holds for it; a macro without such calls is selected from DUAL.
     */
    static String macroSource(String macro) {
        // Literals are blanked to '' so that text inside them isn't taken for a call. View names
        // are upper-cased and each is listed once, in order of first use, so UTIL.Current_Date -
        // UTIL.Current_Date gives UTIL.
        Matcher m = PARENLESS_CALL.matcher(macro.replaceAll("'[^']*'", "''"));
        java.util.Set<String> views = new java.util.LinkedHashSet<>();
        while (m.find())
            views.add(m.group(1).toUpperCase(Locale.ROOT));
        return views.isEmpty() ? "DUAL" : String.join(", ", views);
    }

    /** Keeps all the object's preferences. */
    public static void save(TaskContext tc, Object obj) throws SQLExpressionException {
        save(tc, obj, true);
    }

    /** Keeps the object's preferences that any user may change (not {@link Preference#accessOdbAdm()}). */
    public static void saveNotAdmOnly(TaskContext tc, Object obj) throws SQLExpressionException {
        save(tc, obj, false);
    }

    private static void save(TaskContext tc, Object obj, boolean admToo) throws SQLExpressionException {
        Connection con = tc.getConnection();
        String sql = null;
        try {
            for (Pref p : prefs(obj.getClass())) {
                // saveNotAdmOnly leaves the administrator-only preferences untouched in the
                // database.
                if (p.a.accessOdbAdm() && !admToo)
                    continue;
                String v = toText(p.getter.invoke(obj));
                if (p.a.type() == PreferenceType.MACRO) {
                    if (p.a.macroSetter().isEmpty())
                        continue;
                    // Every :p1 in the text, inside quotes too, becomes ?, but only the first is
                    // bound, so the setter must name :p1 once. sql keeps :p1 for the error
                    // message.
                    sql = "BEGIN " + p.a.macroSetter() + "; END;";
                    try (PreparedStatement st = con.prepareStatement(sql.replace(":p1", "?"))) {
                        st.setString(1, v);
                        st.execute();
                    }
                } else {
                    // Upper-cased as load does, so a case-insensitive value is kept in one form
                    // only.
                    if (v != null && !p.a.caseSensitive())
                        v = v.toUpperCase(Locale.ROOT);
                    // UNIVERSAL is saved as the user's own value, like STANDARD.
                    sql = "CALL PREF." + (p.a.type() == PreferenceType.GLOBAL ? "Set_Global_Preference" : "Set_Preference") + " (?, ?)";
                    try (PreparedStatement st = con.prepareStatement(sql)) {
                        st.setString(1, dbName(obj, p));
                        st.setString(2, v);
                        st.execute();
                    }
                }
            }
            // One commit after all writes, so on an SQL failure the rollback drops every write of
            // this call.
            con.commit();
        } catch (SQLException ex) {
            // what was kept before the failure goes back (else its rows stay locked by the session)
            try {
                con.rollback();
            } catch (SQLException ignored) {
                // the first failure is the one reported
            }
            throw new SQLExpressionException(ex.getMessage(), sql, ex);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Disables the controls of the pane named after the object's preferences that only an administrator may change. */
    public static void disableAdmControls(Parent pane, Object obj) {
        for (Pref p : prefs(obj.getClass())) {
            if (!p.a.accessOdbAdm())
                continue;
            // by fx:id, field name (fx:id CALC_METHOD, fieldName CALCMETHOD) or radio group; a
            // control whose disable the form binds itself (dc ROUND_SUMM) is left to the form
            for (Node c : pane.lookupAll("*")) {
                String f = c instanceof JInvRadioButton ? ((JInvRadioButton) c).getGroup() : c instanceof IJInvControl && c.getId() != null ? ((IJInvControl) c).getFieldName() : null;
                // The fx:id must equal the property name exactly, while the field name and the
                // radio group match ignoring case.
                if ((p.name.equals(c.getId()) || p.name.equalsIgnoreCase(f)) && !c.disableProperty().isBound())
                    c.setDisable(true);
            }
        }
    }

    /** The preference's name with each {@code %NAME%} replaced by the object's value of that property. */
    private static String dbName(Object obj, Pref p) throws ReflectiveOperationException {
        // An empty dbName means the property name. With dbName FORM_%CARD% and getCard () giving
        // 7, the key is FORM_7; a null value gives FORM_null. quoteReplacement keeps any $ and \
        // in a value literal.
        String name = p.a.dbName().isEmpty() ? p.name : p.a.dbName();
        Matcher m = MACRO_NAME.matcher(name);
        StringBuilder sb = new StringBuilder();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(propertyValue(obj, m.group(1)))));
        m.appendTail(sb);
        return sb.toString();
    }

    private static Object propertyValue(Object obj, String name) throws ReflectiveOperationException {
        for (Method g : obj.getClass().getMethods()) {
            // Uses the first public getter matching get or is plus the name, ignoring case. If
            // there is none, it throws IllegalArgumentException, which load and save pass on
            // unwrapped.
            if (g.getParameterCount() == 0 && (g.getName().equalsIgnoreCase("get" + name) || g.getName().equalsIgnoreCase("is" + name)))
                return g.invoke(obj);
        }
        throw new IllegalArgumentException(obj.getClass().getName() + " has no property " + name);
    }

    /** A kept text as a property value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromText(String v, Class<?> type) {
        // String properties get the text untouched, blanks included; for any other type, blank
        // text means no value.
        if (v == null || type == String.class)
            return v;
        String s = v.trim();
        if (s.isEmpty())
            return null;
        // Text that isn't a number throws NumberFormatException to the caller.
        if (type == Long.class || type == long.class) return Long.valueOf(s);
        if (type == Integer.class || type == int.class) return Integer.valueOf(s);
        if (type == BigDecimal.class) return new BigDecimal(s);
        // Y, 1 and TRUE are true, and any other text (N included) is false, which matches the Y
        // and N that toText writes.
        if (type == Boolean.class || type == boolean.class) return "Y".equalsIgnoreCase(s) || "1".equals(s) || "TRUE".equalsIgnoreCase(s);
        // Text longer than 10 characters is read by its first 10 as ISO yyyy-MM-dd, the date part
        // of a timestamp. Text with a dot past its first character is read by DATE. Anything else
        // is read as ISO.
        if (type == LocalDate.class) return s.length() > 10 ? LocalDate.parse(s.substring(0, 10)) : s.indexOf('.') > 0 ? LocalDate.parse(s, DATE) : LocalDate.parse(s);
        // Constants are looked up upper-cased, so they must be named in upper case; an unknown
        // name throws.
        if (type.isEnum()) return Enum.valueOf((Class) type, s.toUpperCase(Locale.ROOT));
        throw new IllegalArgumentException("a preference can't be a " + type.getName());
    }

    /** A property value as kept text. */
    static String toText(Object v) {
        if (v == null)
            return null;
        // Dates, booleans and enums are written in the forms that fromText reads back.
        if (v instanceof LocalDate)
            return ((LocalDate) v).format(DATE);
        if (v instanceof Boolean)
            return (Boolean) v ? "Y" : "N";
        if (v instanceof Enum)
            return ((Enum<?>) v).name();
        // Numbers are written by toString. A BigDecimal may come out in exponent form (1E+3),
        // which new BigDecimal reads back.
        return v.toString();
    }
}
