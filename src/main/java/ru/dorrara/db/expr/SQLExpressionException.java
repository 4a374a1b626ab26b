package ru.dorrara.db.expr;

import ru.dorrara.utils.IExceptionInfo;

/**
 * A statement or a named block failed: the database refused it, or the block is not to be found.
 * Carries the text that was run.
 */
public class SQLExpressionException extends Exception implements IExceptionInfo {

    private static final long serialVersionUID = 1L;

    private final String contentText;

    public SQLExpressionException(String message, String contentText, Throwable cause) {
        super(message, cause);
        this.contentText = contentText;
    }

    public SQLExpressionException(String message) {
        // No text and no cause: getContentText is null and the detailed message is the plain
        // message.
        this(message, null, null);
    }

    @Override public String getContentText() {
        return contentText;
    }

    @Override public String getDetailedMessage() {
        // With a cause, its toString (class name and message) replaces this exception's own
        // message.
        return getCause() == null ? getMessage() : getCause().toString();
    }
}
