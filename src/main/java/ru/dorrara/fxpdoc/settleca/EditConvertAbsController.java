/*
 * Collects the settings for loading a set of files through an external command, then runs that
 * command on each file in a background task. configureDataObject fills the data object from saved
 * preferences and from the "initConvertAbs" call. The radio group picks between two modes: every
 * regular file in a directory, or an explicit table of chosen files. FileValidator checks
 * whichever mode is active. On OK, ConvertTask saves the settings with "saveConvertAbs" and runs
 * the command once per file, optionally asking the user first. It then reports which files exited
 * with status 0.
 */
package ru.dorrara.fxpdoc.settleca;

import com.itextpdf.text.log.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import ru.dorrara.bicomp.control.fxtask.BiCompTask;
import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.bicomp.util.JInvTableActionHelper;
import ru.dorrara.bicomp.util.JInvTableEntityHelper;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.dataset.IDataSet;
import ru.dorrara.fx.app.AlertException;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.action.JInvParallelAction;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvRadioGroup;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.lov.JInvDirectoryChooserLov;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.utils.ConnectionStringFormatEnum;
import ru.dorrara.utils.S;

/**
 * <h3>ru.dorrara.fxpdoc.settleca.EditConvertAbsController</h3>
 * Параметры для загрузки файлов из АБС
 *
 */
public class EditConvertAbsController extends JInvFXFormController<PConvertAbs> {

    @FXML
    private JInvTextField FILE_PATH;
    @FXML
    private JInvTable<PConvertAbsFile> RG_FILES;
    @FXML
    private JInvTableColumn<PConvertAbsFile, ?> FILE;

    private JInvRadioGroup ALL_FILES;

    /**
     * Keeps a data object that is already set and loads one from preferences only when none
     * exists. CorAcc and CorCur are passed to "initConvertAbs", and its output is copied back into
     * the same object. The form refuses to open with an AlertException when PreInProcess is null
     * or empty, because ConvertTask.load builds every command line from it.
     */
    @Override
    protected PConvertAbs configureDataObject() throws Exception {
        if (getDataObject() == null) {
            setDataObject(PreferencesWorker.load(getTaskContext(), PConvertAbs.class));
        }

        ParamMap pm = new ParamMap();

        pm.put("CorAcc", getDataObject().getCorAcc());
        pm.put("CorCur", getDataObject().getCorCur());

        pm.exec(this, "initConvertAbs");
        pm.getPojo(getDataObject());

        if (S.isNullOrEmpty(getDataObject().getPreInProcess())) {
            throw new AlertException(getBundleString("ERROR.PRE_PROCESS_IS_NULL"));
        }

        return getDataObject();
    }

    @Override
    protected void init() throws Exception {
        setTitle(getBundleString("EDIT.TITLE"));

        ALL_FILES = new JInvRadioGroup("AllFiles", getContentPane());
        // The directory path is required only in all-files mode ("Y"), so in "N" mode the user can
        // leave it blank and rely on the table.
        ALL_FILES.valueProperty().addListener((ChangeListener) (v,o,n)->FILE_PATH.setRequired("Y".equals(n)));

        FILE_PATH.setLOV(new JInvDirectoryChooserLov());

        // Binds the table to the data object's "FileList" property, which ConvertTask.getFiles
        // reads in "N" mode.
        JInvTableEntityHelper<PConvertAbsFile> rgFiles = new JInvTableEntityHelper<>(RG_FILES, PConvertAbsFile.class);
        rgFiles.init(this, "FileList");

        RG_FILES.setAction(ActionFactory.ActionTypeEnum.CREATE, new AddFiles());
        RG_FILES.setAction(ActionFactory.ActionTypeEnum.DELETE, ev -> RG_FILES.getDataSetAdapter().removeCurrentRow());
        RG_FILES.setAction(ActionFactory.ActionTypeEnum.CLEAR, ev -> JInvTableActionHelper.doOperationClear(RG_FILES));

        // The filter toolbar is reused as a small button bar: its items are replaced with a spacer
        // and Add and Delete buttons.
        RG_FILES.getFilterToolbar().setVisible(true);
        RG_FILES.getFilterToolbar().getItems().clear();
        RG_FILES.getFilterToolbar().getItems().add(new Canvas(15, 15));
        // The handler looks up the table action when clicked, so these buttons run whatever is
        // registered under CREATE and DELETE above.
        RG_FILES.getFilterToolbar().getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.ADD, new FilterToolbarHandler(ActionFactory.ActionTypeEnum.CREATE)));
        RG_FILES.getFilterToolbar().getItems().add(ActionFactory.createButton(ActionFactory.ActionTypeEnum.DELETE, new FilterToolbarHandler(ActionFactory.ActionTypeEnum.DELETE)));

        getValidMan().addFormValidator(new FileValidator());
    }

    @Override
    protected boolean onOK() {
        // Commits the edited values into the data object before the task reads it with
        // getDataObject.
        getFXEntity().commit();
        ConvertTask ct = new ConvertTask();
        ct.launchModal(this, t -> {
            ((ConvertTask) t).showInfo();
            closeNow(AbstractBaseController.FormReturnEnum.RET_OK);
        });
        // Returning false keeps the form open while the task runs. The completion callback shows
        // the summary and closes the form with RET_OK.
        return false;
    }

    private class ConvertTask extends BiCompTask<Integer> {

        /**
         * Holds the files whose process exited with 0. Its size is the task result, and showInfo
         * lists these files after the task ends.
         */
        private final List<File> load = new LinkedList<>();

        @Override
        protected Integer call() throws Exception {
            updateTitle(getBundleString("MESSAGE.LOAD_FILES"));

            ParamMap pm = new ParamMap();
            pm.putPojo(getDataObject());
            pm.exec(EditConvertAbsController.this, "saveConvertAbs");

            int cnt = 0;
            final File[] files = getFiles();
            for (File fi : files) {
                updateMessage(fi.getAbsolutePath());

                // A one-element array lets the FX-thread lambda pass the answer back. The default
                // true means each file is loaded without asking when confirmation is off.
                final Boolean[] ync = new Boolean[]{true};

                if (getDataObject().is_ConfirmFile()) {
                    // The dialog must run on the FX thread, so the task thread sleeps until the
                    // lambda calls wakeupThread. An empty Optional becomes null, which stops the
                    // loop; false skips only this file.
                    Platform.runLater(() -> {
                        Optional<Boolean> ok = Alerts.yesNoCancel(getViewTaskController(), null, getBundleString("MESSAGE.LOAD_FILE"), fi.getAbsolutePath());
                        ync[0] = ok.isPresent() ? ok.get() : null;
                        wakeupThread();
                    });
                    sleepThread("AskPaySeq");
                }

                if (ync[0] == null) {
                    break;
                } else if (ync[0]) {
                    load(fi);
                }

                // Skipped files still advance progress. For example, with 5 files the bar reaches
                // 3/5 after the third file, whether or not it was loaded.
                updateProgress(++cnt, files.length);

                if (isCancelled()) {
                    break;
                }
            }

            return load.size();
        }

        /**
         * Command line is the pre-process tokens, then the file path, then the SQL*Plus connection
         * string tokens, e.g. "run.sh -q" + "/in/a.txt" + "user/pw@db" gives four arguments. Waits
         * for the process; the file counts as loaded only when it exits with 0.
         */
        private void load(File file) throws Exception {
            LoggerFactory.getLogger(getClass()).info(file.getAbsolutePath());
            List<String> cmd = new ArrayList<>();
            addTokens(cmd, getDataObject().getPreInProcess());
            cmd.add(file.getAbsolutePath());
            addTokens(cmd, getTaskContext().getConnectionString(ConnectionStringFormatEnum.SQL_PLUS));
            // stderr is merged into stdout, and both go to this JVM's output. waitFor blocks the
            // task thread until the command finishes, so files are processed one at a time.
            Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (proc.waitFor() == 0)
                load.add(file);
        }

        /**
         * Splits on whitespace only (space, tab, newline, carriage return, form feed), so a quoted
         * argument containing spaces becomes several tokens. A null value adds nothing.
         */
        private void addTokens(List<String> cmd, String value) {
            if (value == null) {
                return;
            }
            StringTokenizer st = new StringTokenizer(value);
            while (st.hasMoreTokens()) {
                cmd.add(st.nextToken());
            }
        }

        /**
         * In "Y" mode the files are the directory's regular files, not subdirectories, in the
         * order listFiles returns them, which Java leaves unspecified. In "N" mode they come from
         * the table rows in order.
         */
        private File[] getFiles() {
            if (getDataObject().is_AllFiles()) {
                File cd = new File(getDataObject().getFilePath());
                return cd.listFiles(new AbsFileFilter());
            } else {
                return getDataObject().getFileList().stream().map(p -> p.getFile()).toArray(File[]::new);
            }
        }

        /**
         * Joins header, the optional context and each detail line with newlines. A null or empty
         * list of details adds nothing.
         */
        private String toClipboardInfo(String header, String context, List<String> details) {
            StringBuilder sb = new StringBuilder(header);
            if(context!=null) sb.append("\n").append(context);

            if(details!=null && !details.isEmpty()){
                details.forEach(fn->sb.append("\n").append(fn));
            }

            return sb.toString();
        }

        /**
         * The dialog is shown again after each copy, so the user can copy and then read it. The
         * loop ends only when a button other than the copy button is pressed.
         */
        protected void showInfo() {
            String title = null;
            String header = getBundleString("MESSAGE.SUCCESS_CNT", load.size());
            String context = null;
            List<String> details = load.stream().map(File::getAbsolutePath).collect(Collectors.toList());

            ButtonType cb = new ButtonType(getBundleString("LABEL.COPY_TO_CLIPBOARD"), ButtonBar.ButtonData.HELP);
            ButtonType ok = new ButtonType(getBundleString("LABEL.CANCEL_CLOSE"), ButtonBar.ButtonData.CANCEL_CLOSE);

            while (true) {
                ButtonType bt = Alerts.showAlert(EditConvertAbsController.this, Alert.AlertType.INFORMATION, title, header, context, details, null, cb, ok);

                if (bt != cb) {
                    break;
                }

                final ClipboardContent content = new ClipboardContent();
                // The copied text is prefixed with the current date and time on its own line.
                content.putString(String.format("%s\n%s", new Date().toString(), toClipboardInfo(header, context, details)));
                Clipboard.getSystemClipboard().setContent(content);
            }
        }
    }

    private class FilterToolbarHandler implements EventHandler<ActionEvent> {

        private final ActionFactory.ActionTypeEnum action;

        public FilterToolbarHandler(ActionFactory.ActionTypeEnum action) {
            this.action = action;
        }

        @Override
        public void handle(ActionEvent event) {
            RG_FILES.getAction(action).handle(event);
        }
    }

    /**
     * Opens a multi-file chooser that starts in the FILE_PATH directory when one is set. A null
     * list means the chooser was cancelled and nothing is added.
     */
    private class AddFiles implements EventHandler<ActionEvent> {

        @Override
        public void handle(ActionEvent event) {
            String dir = (String) Controls.getValue(FILE_PATH);
            File cd = dir != null ? new File(dir) : null;
            List<File> list = JInvFileChooser.showOpenMultipleDialog(getViewContext().getStageOrPrimaryStage(), cd, getBundleString("CHOICE_FILE"));

            if (list != null) {
                new JInvParallelAction(ev -> add(list), EditConvertAbsController.this).handle();
            }
        }

        /**
         * A file already in the table is skipped when File.compareTo reports an equal path, so
         * adding the same selection twice adds no duplicate rows.
         */
        private void add(List<File> list) {
            IDataSet<PConvertAbsFile> ds = RG_FILES.getDataSetAdapter().getDataSet();

            List<PConvertAbsFile> nf = new ArrayList<>();
            for (File fi : list) {
                if (!ds.findRow(f -> f.getFile().compareTo(fi) == 0)) {
                    nf.add(new PConvertAbsFile(fi));
                }
            }

            if (!nf.isEmpty()) {
                ds.insertRows(nf, IDataSet.InsertRowModeEnum.LAST, true);

                //Если есть хоть один файл, то "Все файлы" выключаем
                if ("Y".equals(ALL_FILES.getValue())) {
                    Platform.runLater(() -> ALL_FILES.setValue("N"));
                }
            }

        }
    }

    /**
     * Accepts only regular files, so subdirectories are neither loaded nor counted when checking
     * for an empty directory.
     */
    private static class AbsFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    }

    private class FileValidator implements Validator<Object> {

        /**
         * A null result means the form is valid. Any radio value other than "Y" or "N", including
         * null, gives an error naming that value.
         */
        @Override
        public Result validate(Object value) {
            final String af = ALL_FILES.getValue();

            if ("Y".equals(af)) {
                return validateAllFiles();
            } else if ("N".equals(af)) {
                return validateChoiceFiles();
            } else {
                return new Result(null, getBundleString("ERROR.UNKNOWN_ALL_FILES", af));
            }
        }

        private Result validateAllFiles() {
            File cd = new File((String) Controls.getValue(FILE_PATH));
            if (!cd.isDirectory()) {
                return new Result(null, getBundleString("ERROR.BAD_DIRECTORY", cd));
            }

            // A directory with no regular files is rejected, because the task would then have
            // nothing to load.
            if (cd.listFiles(new AbsFileFilter()).length == 0) {
                return new Result(null, getBundleString("ERROR.EMPTY_DIRECTORY", cd));
            }

            return null;
        }

        private Result validateChoiceFiles() {
            IDataSet<PConvertAbsFile> ds = RG_FILES.getDataSetAdapter().getDataSet();

            // In "N" mode the table must have at least one row.
            if (ds.isEmpty()) {
                return new Result(null, getBundleString("ERROR.EMPTY_RG_FILES"));
            }

            return null;
        }
    }
}
