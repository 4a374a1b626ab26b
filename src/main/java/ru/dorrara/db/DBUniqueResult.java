package ru.dorrara.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.tc.TaskContext;

/**
 * Reads the one row that a class's select finds, as an entity of the row class.
 */
public class DBUniqueResult<T> {

    private static final Pattern NAMED = Pattern.compile(":(\\w+)");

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
        this.parameterNames = parameterNames == null || parameterNames.isEmpty() ? List.of() : Arrays.asList(parameterNames.split("&"));
    }

    /**
     * The row, or null when there is none and {@code noDataFound} is false; with it true, no row
     * is a {@link DbNoDataFoundException}. More than one row is an error either way.
     */
    public T execute(TaskContext tc, boolean noDataFound, Object... params) {
        String sql = EntitySelectBuilder.select(queryClass, null, null);
        List<Object> args = new ArrayList<>(Arrays.asList(params));
        if (!parameterNames.isEmpty()) {
            args.clear();
            Matcher m = NAMED.matcher(sql);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int i = parameterNames.indexOf(m.group(1));
                if (i < 0)
                    continue;
                args.add(params[i]);
                m.appendReplacement(sb, "?");
            }
            sql = m.appendTail(sb).toString();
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
                if (rs.next())
                    throw new SQLException(queryClass.getName() + ": more than one row found");
                return row;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
