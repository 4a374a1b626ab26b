/*
 * Feeds a CLOB's character stream to ReaderToFileTask, which copies it into the target file as
 * UTF-8.
 */
package ru.dorrara.bicomp.control.fxtask;

import java.io.File;
import java.io.Reader;
import java.sql.Clob;

/**
 * Writes a database CLOB to a file.
 */
public class ClobToFileTask extends ReaderToFileTask {

    private final Clob clob;

    public ClobToFileTask(Clob clob, File file) {
        super(file);
        this.clob = clob;
    }

    @Override
    protected Reader openReader() throws Exception {
        // Called once per copy, and the copy's try-with-resources closes this reader.
        return clob.getCharacterStream();
    }
}
