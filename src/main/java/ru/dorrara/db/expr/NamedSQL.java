package ru.dorrara.db.expr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A statement with {@code :name} binds (and plain {@code ?}s) turned into its JDBC form: every
 * bind becomes a {@code ?}, and {@link #getNames()} tells, in order, which bind each one is
 * ({@code ?}s are named by their number from 1). Quoted text and comments are left alone. The
 * {@code ~…~} markers of the given SQL enclose text that must stay literal in the statement (a
 * type's length, a call with its own literals), never turned into binds: they give their text as
 * it is.
 */
public final class NamedSQL {

    private final String jdbc;
    private final List<String> names;

    private NamedSQL(String jdbc, List<String> names) {
        this.jdbc = jdbc;
        this.names = Collections.unmodifiableList(names);
    }

    public static NamedSQL parse(String sql) {
        List<String> names = new ArrayList<>();
        String jdbc = rewrite(sql, n -> {
            names.add(n);
            return "?";
        });
        return new NamedSQL(jdbc, names);
    }

    /**
     * The text with each bind replaced by what {@code bind} gives for its name (a {@code ?} is
     * named by its number from 1) and the {@code ~text~} markers by their text.
     */
    public static String rewrite(String sql, java.util.function.UnaryOperator<String> bind) {
        StringBuilder out = new StringBuilder(sql.length());
        int q = 0;
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int e = sql.indexOf(c, i + 1);
                e = e < 0 ? n - 1 : e;
                out.append(sql, i, e + 1);
                i = e;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int e = sql.indexOf('\n', i);
                e = e < 0 ? n - 1 : e;
                out.append(sql, i, e + 1);
                i = e;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int e = sql.indexOf("*/", i + 2);
                e = e < 0 ? n - 1 : e + 1;
                out.append(sql, i, e + 1);
                i = e;
            } else if (c == ':' && i + 1 < n && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int e = i + 1;
                while (e < n && (Character.isLetterOrDigit(sql.charAt(e)) || sql.charAt(e) == '_' || sql.charAt(e) == '$' || sql.charAt(e) == '#'))
                    e++;
                out.append(bind.apply(sql.substring(i + 1, e)));
                i = e - 1;
            } else if (c == '?') {
                out.append(bind.apply(String.valueOf(++q)));
            } else if (c == '~' && sql.indexOf('~', i + 1) > 0) {
                int e = sql.indexOf('~', i + 1);
                out.append(sql, i + 1, e);
                i = e;
            } else
                out.append(c);
        }
        return out.toString();
    }

    /** The text with {@code ?}s in place of the binds. */
    public String getJdbc() {
        return jdbc;
    }

    /** The bind of each {@code ?}, in order; a name bound twice appears twice. */
    public List<String> getNames() {
        return names;
    }

    /** The distinct bind names in the order they first appear. */
    public List<String> getDistinctNames() {
        List<String> l = new ArrayList<>();
        for (String s : names)
            if (l.stream().noneMatch(s::equalsIgnoreCase))
                l.add(s);
        return l;
    }
}
