package ru.dorrara.fx.form;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * The file dialogs of the forms: opened in the folder given (where it exists), with a file name
 * suggested, a title and the file kinds offered.
 */
public final class JInvFileChooser {

    /** System property naming the file that the dialogs answer with, unattended (tests, batch runs). */
    public static final String ANSWER_PROPERTY = "pdoc.file.chooser.answer";

    private JInvFileChooser() {
    }

    /** The file the property names, null where it is not set. */
    private static File answer() {
        String a = System.getProperty(ANSWER_PROPERTY);
        return a == null ? null : new File(a);
    }

    /** The file chosen to open, null where the user cancelled. */
    public static File showOpenDialog(Window owner, File folder, FileChooser.ExtensionFilter... filters) {
        // The property is read on each call, so setting or clearing it takes effect at once. A set
        // property answers every dialog kind with that file, unchecked for existence, and no
        // dialog is shown.
        return answer() != null ? answer() : chooser(folder, null, null, filters).showOpenDialog(owner);
    }

    public static File showOpenDialog(Window owner, File folder, String fileName, String title, FileChooser.ExtensionFilter... filters) {
        return answer() != null ? answer() : chooser(folder, fileName, title, filters).showOpenDialog(owner);
    }

    /** The files chosen to open, null where the user cancelled. */
    public static List<File> showOpenMultipleDialog(Window owner, File folder, String title, FileChooser.ExtensionFilter... filters) {
        // Unattended, the answer is a one-file list. Answers from the dialog may be a multi-file
        // list.
        return answer() != null ? List.of(answer()) : chooser(folder, null, title, filters).showOpenMultipleDialog(owner);
    }

    /** The file to save to, null where the user cancelled. */
    public static File showSaveDialog(Window owner, File folder, String fileName, String title, FileChooser.ExtensionFilter... filters) {
        return answer() != null ? answer() : chooser(folder, fileName, title, filters).showSaveDialog(owner);
    }

    /**
     * A folder that is not a directory, such as a file's path or a missing folder, opens the
     * dialog in its parent where that exists. Otherwise the dialog opens where FileChooser opens
     * by default. Null arguments leave the dialog's default name, title and filters, so with no
     * filters every file is offered.
     */
    private static FileChooser chooser(File folder, String fileName, String title, FileChooser.ExtensionFilter... filters) {
        FileChooser fc = new FileChooser();
        if (folder != null && folder.isDirectory())
            fc.setInitialDirectory(folder);
        else if (folder != null && folder.getParentFile() != null && folder.getParentFile().isDirectory())
            fc.setInitialDirectory(folder.getParentFile());
        if (fileName != null)
            fc.setInitialFileName(fileName);
        if (title != null)
            fc.setTitle(title);
        if (filters != null)
            fc.getExtensionFilters().addAll(filters);
        return fc;
    }
}
