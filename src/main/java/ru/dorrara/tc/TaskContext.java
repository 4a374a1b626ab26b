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
    /**
     * Read from the database on first request and kept after that.
     */
    private Long sessionID;

    public TaskContext(Connection connection) {
        this.connection = connection;
    }

    /**
     * Opens a session from the settings: {@code pdoc.db.url}, {@code pdoc.db.user},
     * {@code pdoc.db.password}.
     */
    public static TaskContext connect() throws SQLException {
        // Each default applies only where its system property isn't set.
        Connection c = DriverManager.getConnection(
                System.getProperty(DB_URL, "jdbc:mariadb://127.0.0.1:3306/xxi"),
                System.getProperty(DB_USER, "xxi"),
                System.getProperty(DB_PASSWORD, "xxi"));
        // With auto-commit off, every change waits in the transaction for commit() or rollback().
        c.setAutoCommit(false);
        return new TaskContext(callable(c));
    }

    /**
     * The connection, but a plain statement given to {@code prepareCall} (Oracle runs an INSERT so,
     * MariaDB's driver takes only calls) is prepared as a statement that also answers as a
     * {@link java.sql.CallableStatement}.
     */
    private static Connection callable(Connection c) {
        // equals is answered by identity, so the proxy equals only itself. Every other call goes
        // to the real connection.
        return (Connection) java.lang.reflect.Proxy.newProxyInstance(TaskContext.class.getClassLoader(), new Class<?>[] {Connection.class}, (p, m, a) -> {
            if (m.getName().equals("equals"))
                return p == a[0];
            // A text that starts with { or the word call, in any case and after trimming, stays a
            // real call, as does prepareCall with more arguments. Anything else, such as INSERT
            // ... RETURNING, is prepared as a plain statement.
            if (m.getName().equals("prepareCall") && a.length == 1 && !String.valueOf(a[0]).trim().matches("(?is)(\\{|call\\b).*")) {
                java.sql.PreparedStatement st = c.prepareStatement((String) a[0]);
                // Only PreparedStatement's methods work on this proxy. A method only
                // CallableStatement has, such as registerOutParameter, fails in reflection with an
                // IllegalArgumentException.
                return java.lang.reflect.Proxy.newProxyInstance(TaskContext.class.getClassLoader(), new Class<?>[] {java.sql.CallableStatement.class},
                        (q, n, b) -> n.getName().equals("equals") ? q == b[0] : invoke(n, st, b));
            }
            return invoke(m, c, a);
        });
    }

    private static Object invoke(java.lang.reflect.Method m, Object target, Object[] a) throws Throwable {
        try {
            return m.invoke(target, a);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            // Unwrapping lets callers see the driver's own exception, not the reflection wrapper.
            throw ex.getCause();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** The database's id of the session (what {@code USERENV ('SessionID')} gives in it). */
    public Long getSessionID() {
        // This is asked once; later calls return the kept value.
        if (sessionID == null)
            try (java.sql.Statement st = connection.createStatement(); java.sql.ResultSet rs = st.executeQuery("SELECT CONNECTION_ID() FROM DUAL")) {
                rs.next();
                sessionID = rs.getLong(1);
            } catch (SQLException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        return sessionID;
    }

    /** The database user of the session, in upper case as the bank's database names users. */
    public String getUserName() {
        try {
            String u = connection.getMetaData().getUserName();
            // Whatever follows an '@' is dropped, so xxi@host gives XXI.
            return u == null ? null : u.substring(0, u.indexOf('@') < 0 ? u.length() : u.indexOf('@')).toUpperCase();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * The session's database as outside tools take it: {@code SQL_PLUS} is
     * {@code user/password@host:port/database}, {@code JDBC} the URL. The user and password are
     * the settings' ({@link #connect()}).
     */
    public String getConnectionString(ru.dorrara.utils.ConnectionStringFormatEnum format) {
        // The string is built from the settings, not from the open connection.
        String url = System.getProperty(DB_URL, "jdbc:mariadb://127.0.0.1:3306/xxi");
        if (format == ru.dorrara.utils.ConnectionStringFormatEnum.JDBC)
            return url;
        String address = url.replaceFirst("^jdbc:\\w+://", "").replaceFirst("\\?.*$", "");
        return System.getProperty(DB_USER, "xxi") + "/" + System.getProperty(DB_PASSWORD, "xxi") + "@" + address;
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
