package ru.dorrara.db.rs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.dorrara.dataset.IParameters;
import ru.dorrara.dataset.IRowMapper;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.db.expr.NamedSQL;

/**
 * The rows of a query as objects, read at once into a list to iterate over.
 */
public final class RSUtils {

    private RSUtils() {
    }

    /** The rows of the statement ({@code ?}s bound to the values in order) made by the mapper. */
    public static <T> Iterable<T> createIterable(Connection con, IRowMapper<T> mapper, String sql, Object[] params) {
        // Values bind to the bind places in order, whatever their names.
        NamedSQL n = NamedSQL.parse(sql);
        List<T> rows = new ArrayList<>();
        try (PreparedStatement st = con.prepareStatement(n.getJdbc())) {
            // Binding stops at the shorter of the values and the binds; null values bind nothing.
            for (int i = 0; params != null && i < params.length && i < n.getNames().size(); i++)
                st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    rows.add(mapper.mapRow(rs, rows.size()));
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + "\n" + sql, ex);
        }
        // Every row is read and the statement closed before return, so iterating needs no open
        // connection.
        return rows;
    }

    /**
     * The rows of the row class's select restricted by {@code where} and ordered by
     * {@code orderBy} (when given), its binds taking the parameters' values.
     */
    public static <T> Iterable<T> createIterable(Connection con, Class<T> rowClass, String where, String orderBy, IParameters params) {
        String sql = EntitySelectBuilder.select(rowClass, where, orderBy);
        NamedSQL n = NamedSQL.parse(sql);
        List<T> rows = new ArrayList<>();
        try (PreparedStatement st = con.prepareStatement(n.getJdbc())) {
            for (int i = 0; i < n.getNames().size(); i++) {
                Object v = IParameters.valueOf(params, n.getNames().get(i));
                // An enum is bound by its name.
                st.setObject(i + 1, v instanceof Enum ? ((Enum<?>) v).name() : v);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    rows.add(EntitySelectBuilder.read(rowClass, rs));
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + "\n" + sql, ex);
        }
        return rows;
    }
}
