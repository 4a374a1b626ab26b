package ru.dorrara.dataset;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import ru.dorrara.db.expr.NamedSQL;
import ru.dorrara.utils.converter.TypeConverter;

/**
 * A piece of SQL with the values of its binds ({@code :name}, or {@code ?} named by its number
 * from 1). Bind names are compared without case, as the database does.
 */
public class SQLExpression implements ISQLExpression {

    private String sql;
    /**
     * Bind names differing only in letter case are one key, so setting ":ID" replaces the value
     * set for ":id".
     */
    private final Map<String, Object> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public SQLExpression() {
    }

    /** The text with the values of its binds in the order they first appear. */
    public SQLExpression(String sql, Object... values) {
        this.sql = sql;
        if (sql != null && values != null) {
            // Values go to the distinct names in order of first appearance. For "a = :x AND b = :x
            // AND c = :y" with (1, 2), x gets 1 and y gets 2. Extra values are dropped, and names
            // without a value stay unset.
            java.util.List<String> names = NamedSQL.parse(sql).getDistinctNames();
            for (int i = 0; i < values.length && i < names.size(); i++)
                parameters.put(names.get(i), values[i]);
        }
    }

    /** A copy of another expression: its text and its values. */
    public SQLExpression(ISQLExpression other) {
        // The new expression gets its own map. The values themselves are the same objects as in
        // the other expression.
        this(other == null ? null : other.getSQL());
        if (other != null)
            parameters.putAll(other.getParameters());
    }

    @Override public String getSQL() {
        return sql;
    }

    @Override public void setSQL(String sql) {
        this.sql = sql;
    }

    @Override public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /** Sets the value of the bind at the position (from 0) among the text's distinct binds. */
    public void setParameter(int index, Object value) {
        java.util.List<String> names = NamedSQL.parse(sql).getDistinctNames();
        // A position past the text's distinct binds is kept under its number from 1, as a "?" is
        // named. Position 2 of a text with two binds is stored as "3".
        parameters.put(index < names.size() ? names.get(index) : String.valueOf(index + 1), value);
    }

    @Override public Object getParameter(String name) {
        return parameters.get(name);
    }

    @Override public Map<String, Object> getParameters() {
        // This is the live map, so changes made through it change this expression.
        return parameters;
    }

    @Override public String getCompletedSQL() {
        // A bind with no entry stays ":name" in the text. A bind set to null becomes NULL.
        return sql == null ? null : NamedSQL.rewrite(sql, n -> parameters.containsKey(n) ? literal(parameters.get(n)) : ":" + n);
    }

    @Override public String toString() {
        return sql;
    }

    /** A value written as an SQL literal: text quoted, dates by {@code TO_DATE}, no value as NULL. */
    public static String literal(Object v) {
        // A property is written by its current value, and only one level is unwrapped.
        if (v instanceof javafx.beans.value.ObservableValue)
            v = ((javafx.beans.value.ObservableValue<?>) v).getValue();
        if (v == null)
            return "NULL";
        if (v instanceof Boolean)
            return (Boolean) v ? "1" : "0";
        // Plain notation keeps the exponent out of the SQL: 1E+3 is written 1000.
        if (v instanceof BigDecimal)
            return ((BigDecimal) v).toPlainString();
        if (v instanceof Number)
            return v.toString();
        if (v instanceof LocalDate || v instanceof LocalDateTime || v instanceof java.util.Date) {
            LocalDateTime t = TypeConverter.convert(v, LocalDateTime.class);
            // The time is always written to the second, with two-digit day and month and a
            // four-digit year. Fractions of a second are dropped.
            return "TO_DATE ('" + DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").format(t) + "', 'DD.MM.YYYY HH24:MI:SS')";
        }
        // An enum is written by its name, not by toString.
        String s = v instanceof Enum ? ((Enum<?>) v).name() : v.toString();
        // Inner quotes are doubled, so it's is written 'it''s'.
        return "'" + s.replace("'", "''") + "'";
    }
}
