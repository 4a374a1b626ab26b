package ru.dorrara.bicomp.control.fxtask;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.concurrent.Task;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.ResultForm;

/**
 * Writes text read from a source (e.g. a database CLOB) to a file (UTF-8), under a
 * {@link ViewTaskController}; its value is the file.
 */
public abstract class ReaderToFileTask extends BiCompTask<File> {

    private final File file;

    protected ReaderToFileTask(File file) {
        this.file = file;
        // The title is set at construction, so a form that binds to the task shows it from the
        // start.
        updateTitle("Сохранение в файл " + file.getName());
    }

    public File getFile() {
        return file;
    }

    /** The text to write. */
    protected abstract Reader openReader() throws Exception;

    /** Copies the source to the file. */
    protected void write(File target) throws Exception {
        char[] buf = new char[8192];
        long done = 0;
        try (Reader r = openReader(); Writer w = Files.newBufferedWriter(target.toPath(), StandardCharsets.UTF_8)) {
            // The read comes before the cancel check. A cancelled task drops the chunk it just
            // read and stops, and the reader and writer still close.
            for (int n; (n = r.read(buf)) >= 0 && !isCancelled(); ) {
                w.write(buf, 0, n);
                done += n;
                // This counts characters, not bytes; in UTF-8 a Cyrillic letter takes two bytes.
                updateMessage(String.format("Записано символов: %,d", done));
            }
        }
    }

    @Override
    protected File call() throws Exception {
        updateMessage(file.getAbsolutePath());
        write(file);
        return file;
    }

    /** Tells the user where the file was written (after the task's form has closed with OK). */
    public static void showViewTaskResult(ResultForm<Task<?>> result) {
        if (result.getFormReturn() != AbstractBaseController.FormReturnEnum.RET_OK)
            return;
        // The task's value is the File, and string concatenation shows its path.
        Object v = result.getController().getDataObject().getValue();
        Alerts.info(result.getController().getViewContext(), "Файл сохранён: " + v);
    }
}
