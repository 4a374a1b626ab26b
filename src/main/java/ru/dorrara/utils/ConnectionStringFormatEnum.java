package ru.dorrara.utils;

/**
 * Forms of a connection string handed to outside tools.
 */
public enum ConnectionStringFormatEnum {
    /** {@code user/password@host:port/database}, as command-line database clients take it. */
    SQL_PLUS,
    /** The JDBC URL. */
    JDBC
}
