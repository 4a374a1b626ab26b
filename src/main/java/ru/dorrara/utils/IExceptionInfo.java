package ru.dorrara.utils;

/**
 * An exception that carries more than its message: the text it was raised on and the details.
 */
public interface IExceptionInfo {

    /** The text the failure happened on (a statement, a block). */
    String getContentText();

    /** The full details of the failure (the database's own message). */
    String getDetailedMessage();
}
