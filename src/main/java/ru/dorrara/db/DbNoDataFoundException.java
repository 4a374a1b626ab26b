package ru.dorrara.db;

import java.sql.SQLException;

/**
 * A query that must find a row found none.
 */
public class DbNoDataFoundException extends SQLException {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, being an SQLException; DBUniqueResult's own catch wraps it.
     */
    public DbNoDataFoundException(String message) {
        super(message);
    }
}
