package com.itextpdf.text.log;

import org.slf4j.Logger;

/**
 * Stand-in for iText's logger factory (iText is under a licence not used here): the one call the
 * program makes, {@code getLogger(Class)}, is handed on to slf4j.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    /**
     * Gives slf4j's logger, unlike iText, whose own Logger does nothing by default.
     */
    public static Logger getLogger(Class<?> klass) {
        return org.slf4j.LoggerFactory.getLogger(klass);
    }
}
