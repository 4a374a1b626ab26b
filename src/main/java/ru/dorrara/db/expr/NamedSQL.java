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
        String jdbc = rewrite(outAssignments(sql), n -> {
            names.add(n);
            return "?";
        });
        return new NamedSQL(unpivot(forUpdateOf(memberOf(collectionTables(connectByPrior(connectByLevel(TO_CHAR_OF_BIND.matcher(jdbc).replaceAll("CAST ($1 AS CHAR)"))))))), names);
    }

    /** How many arguments the list opened at {@code open} holds (commas outside quotes and inner parentheses). */
    public static int arguments(String text, int open) {
        int depth = 0, count = 1;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                int e = text.indexOf('\'', i + 1);
                i = e < 0 ? text.length() : e;
            } else if (c == '(')
                depth++;
            else if (c == ')' && --depth == 0)
                return count;
            else if (c == ',' && depth == 1)
                count++;
        }
        return count;
    }

    private static final java.util.regex.Pattern FOR_UPDATE_OF = java.util.regex.Pattern.compile(
            "(?i)\\bFOR\\s+UPDATE\\s+OF\\s+[A-Za-z_][A-Za-z0-9_$#.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_$#.]*)*");

    /**
     * Oracle's {@code FOR UPDATE OF col, …} (lock the rows of the tables those columns belong to):
     * the stand-in database locks the rows a select reads, with no OF list; its {@code WAIT n} and
     * {@code NOWAIT} are kept.
     */
    static String forUpdateOf(String sql) {
        return FOR_UPDATE_OF.matcher(sql).replaceAll("FOR UPDATE");
    }

    /** {@code TO_CHAR (?)} or {@code TO_CHAR (123)}, the text of one bound value or number: the stand-in's TO_CHAR refuses a number. */
    private static final java.util.regex.Pattern TO_CHAR_OF_BIND = java.util.regex.Pattern.compile("(?i)\\bTO_CHAR\\s*\\(\\s*(\\?|-?\\d+(?:\\.\\d+)?)\\s*\\)");

    private static final java.util.regex.Pattern CONNECT_BY_LEVEL = java.util.regex.Pattern.compile(
            "(?i)\\bFROM\\s+DUAL\\s+CONNECT\\s+BY\\s+Level\\s*(<=?)\\s*(\\d+)");

    /**
     * Oracle's row generator {@code FROM DUAL CONNECT BY Level < n} (or {@code <= n}): the
     * stand-in database has no CONNECT BY, there the rows 1… are those of its sequence engine,
     * {@code seq_1_to_m}, named Level.
     */
    static String connectByLevel(String sql) {
        return CONNECT_BY_LEVEL.matcher(sql).replaceAll(m -> "FROM (SELECT seq AS Level FROM seq_1_to_"
                + (Long.parseLong(m.group(2)) - ("<".equals(m.group(1)) ? 1 : 0)) + ") CONNECT_BY_LEVELS");
    }

    private static final java.util.regex.Pattern CONNECT_BY_PRIOR = java.util.regex.Pattern.compile(
            "(?is)\\bSELECT\\s+([^()]+?)\\s+FROM\\s+([A-Za-z_][\\w$#]*)\\s+START\\s+WITH\\s+(.+?)\\s+CONNECT\\s+BY\\s+([^()]+?)(?=\\s*\\))");
    private static final java.util.regex.Pattern CONNECT_BY_TERM = java.util.regex.Pattern.compile(
            "(?i)\\b(PRIOR\\s+)?(?!(?:AND|OR|NOT|NULL|IS|PRIOR)\\b)([A-Za-z_][\\w$#]*)\\b(?!\\s*[.(])");

    /**
     * Oracle's hierarchical subquery {@code SELECT cols FROM t START WITH c1 CONNECT BY c2} (one
     * table, closed by a parenthesis): the stand-in database has no CONNECT BY, there it is a
     * select from a recursive query over the table, {@code PRIOR x} naming the row found before;
     * the select list stays first, so its binds keep their order.
     */
    static String connectByPrior(String sql) {
        return CONNECT_BY_PRIOR.matcher(sql).replaceAll(m -> java.util.regex.Matcher.quoteReplacement("SELECT " + m.group(1) + " FROM (WITH RECURSIVE CONNECT_BY AS (SELECT * FROM "
                + m.group(2) + " WHERE " + m.group(3) + " UNION ALL SELECT CONNECT_BY_T.* FROM " + m.group(2) + " CONNECT_BY_T JOIN CONNECT_BY ON "
                + CONNECT_BY_TERM.matcher(m.group(4)).replaceAll(t -> (t.group(1) != null ? "CONNECT_BY." : "CONNECT_BY_T.") + t.group(2))
                + ") SELECT * FROM CONNECT_BY) CONNECT_BY"));
    }

    private static final java.util.regex.Pattern UNPIVOT = java.util.regex.Pattern.compile(
            "(?is)\\bSELECT\\s+\\*\\s+FROM\\s+([A-Za-z_][\\w$#]*)\\s+UNPIVOT\\s+INCLUDE\\s+NULLS\\s*\\(\\s*(\\w+)\\s+FOR\\s+(\\w+)\\s+IN\\s*\\(([^()]*)\\)\\s*\\)");

    /**
     * Oracle's {@code SELECT * FROM t UNPIVOT INCLUDE NULLS (value FOR name IN (c1, c2, …))}, every
     * column of t turned into a row of its name and value: the stand-in database has no UNPIVOT,
     * there it is one select a column, joined by {@code UNION ALL}.
     */
    static String unpivot(String sql) {
        return UNPIVOT.matcher(sql).replaceAll(m -> java.util.regex.Matcher.quoteReplacement(java.util.Arrays.stream(m.group(4).split(","))
                .map(String::trim).map(c -> "SELECT '" + c.replace("\"", "") + "' AS " + m.group(3) + ", " + c + " AS " + m.group(2) + " FROM " + m.group(1))
                .collect(java.util.stream.Collectors.joining(" UNION ALL "))));
    }

    private static final java.util.regex.Pattern ANONYMOUS_BLOCK = java.util.regex.Pattern.compile("(?is)^\\s*BEGIN\\s+(.*?);?\\s*END\\s*;?\\s*$");
    private static final java.util.regex.Pattern OUT_ASSIGNMENT = java.util.regex.Pattern.compile("(?s)^\\s*:([A-Za-z_][A-Za-z0-9_$#]*)\\s*:=\\s*(.+?)\\s*$");

    /**
     * An anonymous block made only of assignments to OUT binds, {@code BEGIN :b := expr; … END;}:
     * the stand-in database has no OUT binds, there it is {@code SELECT expr AS "b", … FROM DUAL},
     * whose row gives the values back under the binds' names. Any other statement stays as it is.
     */
    static String outAssignments(String sql) {
        java.util.regex.Matcher b = ANONYMOUS_BLOCK.matcher(sql);
        if (!b.matches())
            return sql;
        List<String> columns = new ArrayList<>();
        for (String st : b.group(1).split(";")) {
            java.util.regex.Matcher a = OUT_ASSIGNMENT.matcher(st);
            if (!a.matches())
                return sql;
            columns.add(a.group(2) + " AS \"" + a.group(1) + "\"");
        }
        return "SELECT " + String.join(", ", columns) + " FROM DUAL";
    }

    private static final java.util.regex.Pattern MEMBER_OF = java.util.regex.Pattern.compile(
            "(?i)\\bMEMBER\\s+OF\\s+([A-Za-z_][A-Za-z0-9_$#]*)\\s*\\.\\s*([A-Za-z_][A-Za-z0-9_$#]*)(\\s*\\()?");

    /**
     * A membership test, {@code x MEMBER OF pkg.f (…)} or {@code x MEMBER OF pkg.var}: the stand-in
     * database has no collection types, there the collection is a JSON array (of a function, or of
     * the column of the package's one-row view that stands for its variable), and the test becomes
     * {@code x IN} the array's elements.
     */
    static String memberOf(String sql) {
        java.util.regex.Matcher m = MEMBER_OF.matcher(sql);
        StringBuilder out = new StringBuilder();
        int from = 0;
        int k = 0;
        while (m.find(from)) {
            String json = m.group(1) + "." + m.group(2);
            String source = m.group(1) + ", ";
            int end = m.end();
            if (m.group(3) != null) {
                int close = -1;
                for (int i = m.end() - 1, depth = 0; i < sql.length() && close < 0; i++)
                    if (sql.charAt(i) == '(')
                        depth++;
                    else if (sql.charAt(i) == ')' && --depth == 0)
                        close = i;
                if (close < 0)
                    break;
                json = sql.substring(m.start(1), close + 1);
                source = "";
                end = close + 1;
            }
            String alias = "MEMBER_" + ++k;
            out.append(sql, from, m.start()).append("IN (SELECT ").append(alias).append(".Column_Value FROM ").append(source)
                    .append("JSON_TABLE (").append(json).append(", '$[*]' COLUMNS (Column_Value VARCHAR(4000) PATH '$')) ")
                    .append(alias).append(")");
            from = end;
        }
        return from == 0 ? sql : out.append(sql.substring(from)).toString();
    }

    private static final java.util.regex.Pattern TABLE_OF = java.util.regex.Pattern.compile("(?i)\\bTABLE\\s*\\(");
    private static final java.util.regex.Pattern ALIAS = java.util.regex.Pattern.compile(
            "\\s+(?!(?i:WHERE|ON|JOIN|LEFT|RIGHT|INNER|CROSS|GROUP|ORDER|UNION|CONNECT|START)\\b)[A-Za-z_][A-Za-z0-9_$#]*");

    /** The plain fields a select takes from the collection right after its FROM ({@code SELECT a, b FROM TABLE (…)}). */
    private static final java.util.regex.Pattern SELECTED_FIELDS = java.util.regex.Pattern.compile(
            "(?i)\\bSELECT\\s+((?:[A-Za-z_][\\w$#]*\\.)?[A-Za-z_][\\w$#]*(?:\\s*,\\s*(?:[A-Za-z_][\\w$#]*\\.)?[A-Za-z_][\\w$#]*)*)\\s+FROM\\s+$");
    /** A collection cast to a collection type, {@code CAST (x AS SYS.ODCINumberList)}: x, a JSON array already. */
    private static final java.util.regex.Pattern CAST_TO_COLLECTION = java.util.regex.Pattern.compile(
            "(?is)^\\s*CAST\\s*\\((.*)\\s+AS\\s+[A-Za-z_][\\w$#.]*\\s*\\)\\s*$");
    /** A package function named without its parentheses, {@code pkg.f}. */
    private static final java.util.regex.Pattern PARENLESS_CALL = java.util.regex.Pattern.compile("\\s*[A-Za-z_][\\w$#]*\\.[A-Za-z_][\\w$#]*\\s*");

    /**
     * A collection in a FROM, {@code TABLE (f (…)) [alias]}: the stand-in database has no
     * collection types, there a function that gives a collection gives a JSON array of its
     * elements, read as the rows of {@code Column_Value} ({@code JSON_TABLE}, which needs an alias).
     * A collection of records ({@code SELECT a, b FROM TABLE (…)}, fields other than Column_Value)
     * is a JSON array of objects, its fields read by their keys a, b; a package function named
     * without parentheses ({@code TABLE (pkg.f)}) is called ({@code pkg.f ()}); a cast to a
     * collection type ({@code TABLE (CAST (f (…) AS SYS.ODCINumberList))}) is f's array itself.
     */
    static String collectionTables(String sql) {
        java.util.regex.Matcher m = TABLE_OF.matcher(sql);
        StringBuilder out = new StringBuilder();
        int from = 0;
        int k = 0;
        while (m.find(from)) {
            int close = -1;
            for (int i = m.end() - 1, depth = 0; i < sql.length() && close < 0; i++)
                if (sql.charAt(i) == '\'')
                    i = sql.indexOf('\'', i + 1) < 0 ? sql.length() : sql.indexOf('\'', i + 1);
                else if (sql.charAt(i) == '(')
                    depth++;
                else if (sql.charAt(i) == ')' && --depth == 0)
                    close = i;
            if (close < 0)
                break;
            String f = CAST_TO_COLLECTION.matcher(sql.substring(m.end(), close)).replaceAll("$1");
            java.util.regex.Matcher cols = SELECTED_FIELDS.matcher(sql).region(0, m.start());
            String columns = "Column_Value VARCHAR(4000) PATH '$'";
            if (cols.find() && !cols.group(1).matches("(?i).*\\bColumn_Value\\b.*"))
                columns = java.util.Arrays.stream(cols.group(1).split("\\s*,\\s*")).map(c -> c.substring(c.indexOf('.') + 1))
                        .map(c -> c + " VARCHAR(4000) PATH '$." + c + "'").collect(java.util.stream.Collectors.joining(", "));
            out.append(sql, from, m.start()).append("JSON_TABLE (").append(f).append(PARENLESS_CALL.matcher(f).matches() ? " ()" : "")
                    .append(", '$[*]' COLUMNS (").append(columns).append("))");
            if (!ALIAS.matcher(sql).region(close + 1, sql.length()).lookingAt())
                out.append(" COLLECTION_").append(++k);
            from = close + 1;
        }
        return from == 0 ? sql : out.append(sql.substring(from)).toString();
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
