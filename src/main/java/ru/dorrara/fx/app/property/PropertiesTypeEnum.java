package ru.dorrara.fx.app.property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of properties a program reads from the database, each with the query that reads
 * them: the global properties (name and value pairs of {@code APP_GLOBAL_PROPERTY}) and the
 * properties of the user's current branch (the columns of the row of {@code SMR}, by their
 * names).
 */
public enum PropertiesTypeEnum {

    DB_GLOBAL("SELECT CNAME, CVALUE FROM APP_GLOBAL_PROPERTY") {
        @Override Map<String, Object> read(ResultSet rs) throws SQLException {
            Map<String, Object> m = new LinkedHashMap<>();
            while (rs.next())
                m.put(rs.getString(1), rs.getString(2));
            return m;
        }
    },
    SMR("SELECT * FROM SMR") {
        @Override Map<String, Object> read(ResultSet rs) throws SQLException {
            Map<String, Object> m = new LinkedHashMap<>();
            // Only the first row counts. With no row every property is null.
            if (rs.next()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    m.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
            }
            return m;
        }
    };

    private final String sql;

    PropertiesTypeEnum(String sql) {
        this.sql = sql;
    }

    abstract Map<String, Object> read(ResultSet rs) throws SQLException;

    /** Reads the properties of this kind in the session given. */
    public AppProperties load(Connection con) throws SQLException {
        // The statement and its rows are closed on return, so read() must take all it needs.
        try (PreparedStatement st = con.prepareStatement(sql); ResultSet rs = st.executeQuery()) {
            return new AppProperties(read(rs));
        }
    }
}
