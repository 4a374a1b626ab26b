package ru.dorrara.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.expr.NamedSQL;
import ru.dorrara.tc.TaskContext;

/**
 * Reads the one row that a class's select finds, as an entity of the row class.
 */
public class DBUniqueResult<T> {

    private final Class<?> queryClass;
    private final Class<T> rowClass;
    private final List<String> parameterNames;

    /**
     * {@code parameterNames}: the names of the select's {@code :name} parameters, joined by
     * {@code &}, in the order their values are given; none for a select with {@code ?}s.
     */
    public DBUniqueResult(Class<?> queryClass, Class<T> rowClass, String parameterNames) {
        this.queryClass = queryClass;
        this.rowClass = rowClass;
        // Null or empty: values are matched by bind number or by first appearance instead of by
        // name.
        this.parameterNames = parameterNames == null || parameterNames.isEmpty() ? List.of() : Arrays.asList(parameterNames.split("&"));
    }

    /**
     * The row, or null when there is none and {@code noDataFound} is false; with it true, no row
     * is a {@link DbNoDataFoundException}. More than one row is an error either way.
     */
    public T execute(TaskContext tc, boolean noDataFound, Object... params) {
        // The select is built and parsed anew on every call.
        NamedSQL n = NamedSQL.parse(EntitySelectBuilder.select(queryClass, null, null));
        String sql = n.getJdbc();
        List<String> distinct = n.getDistinctNames();
        List<Object> args = new ArrayList<>();
        for (String b : n.getNames()) {
            // With names "id&code" and params (7, 'A'), :id gets 7 and :code 'A' wherever they
            // stand; ?2 gets params[1]; otherwise a name takes its place in first-appearance
            // order, so a name used twice gets one value.
            int i = !parameterNames.isEmpty() ? parameterNames.indexOf(b)
                    : b.chars().allMatch(Character::isDigit) ? Integer.parseInt(b) - 1 : distinct.indexOf(b);
            // A bind with no matching value is bound as null rather than failing.
            args.add(i >= 0 && i < params.length ? params[i] : null);
        }
        try (PreparedStatement st = tc.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++)
                st.setObject(i + 1, args.get(i));
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) {
                    if (noDataFound)
                        throw new DbNoDataFoundException(queryClass.getName() + ": no row found");
                    return null;
                }
                T row = EntitySelectBuilder.read(rowClass, rs);
                // A second row is an error even when noDataFound is false.
                if (rs.next())
                    throw new SQLException(queryClass.getName() + ": more than one row found");
                return row;
            }
        } catch (SQLException ex) {
            // DbNoDataFoundException is an SQLException too, so it also leaves here wrapped in an
            // unchecked IllegalStateException.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
