package ru.dorrara.bicomp.control.fxtask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Blob;

/**
 * Writes a database BLOB to a file, byte for byte.
 */
public class BlobToFileTask extends ReaderToFileTask {

    private final Blob blob;

    public BlobToFileTask(Blob blob, File file) {
        super(file);
        this.blob = blob;
    }

    /** A BLOB has no text: it is copied as bytes by {@link #write}. */
    @Override
    protected Reader openReader() throws Exception {
        throw new IllegalStateException("a BLOB is written as bytes");
    }

    @Override
    protected void write(File target) throws Exception {
        byte[] buf = new byte[65536];
        long done = 0;
        // The total used for progress and the message.
        long size = blob.length();
        try (InputStream in = blob.getBinaryStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
            // Copies 64 KiB blocks until the stream ends or the task is cancelled. On cancel, the
            // bytes already written stay in the file.
            for (int n; (n = in.read(buf)) >= 0 && !isCancelled(); ) {
                out.write(buf, 0, n);
                done += n;
                updateProgress(done, size);
                // The message is updated after every block, with digit grouping in the default
                // locale.
                updateMessage(String.format("Записано байт: %,d из %,d", done, size));
            }
        }
    }
}
