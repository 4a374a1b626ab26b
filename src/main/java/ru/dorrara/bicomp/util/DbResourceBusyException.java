package ru.dorrara.bicomp.util;

import java.sql.SQLException;

/** A row asked for with a lock is locked by another session (the database would have to wait). */
public class DbResourceBusyException extends SQLException {

    private static final long serialVersionUID = 1L;

    /**
     * The cause is kept, so the underlying SQL error can still be read from it.
     */
    public DbResourceBusyException(String message, Throwable cause) {
        super(message, cause);
    }
}
