package ru.dorrara.tc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The database session a form works in. Changes are kept in the session's transaction until
 * {@link #commit()} or {@link #rollback()}.
 */
public class TaskContext {

    /** System properties naming the database; the defaults point at the stand-in on this machine. */
    public static final String DB_URL = "pdoc.db.url";
    public static final String DB_USER = "pdoc.db.user";
    public static final String DB_PASSWORD = "pdoc.db.password";

    private final Connection connection;

    public TaskContext(Connection connection) {
        this.connection = connection;
    }

    /**
     * Opens a session from the settings: {@code pdoc.db.url}, {@code pdoc.db.user},
     * {@code pdoc.db.password}.
     */
    public static TaskContext connect() throws SQLException {
        Connection c = DriverManager.getConnection(
                System.getProperty(DB_URL, "jdbc:mariadb://127.0.0.1:3306/xxi"),
                System.getProperty(DB_USER, "xxi"),
                System.getProperty(DB_PASSWORD, "xxi"));
        c.setAutoCommit(false);
        return new TaskContext(c);
    }

    public Connection getConnection() {
        return connection;
    }

    /** Makes the session's changes stand; a database that refuses is an unchecked error. */
    public void commit() {
        try {
            connection.commit();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** Drops the session's changes; a database that refuses is an unchecked error. */
    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
