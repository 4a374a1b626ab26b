package ru.dorrara.fx.form.lov;

import java.io.File;
import java.util.function.BiConsumer;

import javafx.stage.DirectoryChooser;

import ru.dorrara.fx.form.ViewContext;

/**
 * A choice list of the folders of the file system: the folder chooser opens at the folder typed
 * (when there is one) and the path of the folder chosen is the value. A value typed is offered
 * when it names a folder.
 */
public class JInvDirectoryChooserLov extends AbstractLovBase<String> {

    public JInvDirectoryChooserLov() {
        setCheck((v, doSetValue) -> {
            // An empty value is accepted so the field can be cleared. Any other path is accepted
            // only if it names an existing folder at the moment of the check.
            boolean ok = v == null || v.isEmpty() || new File(v).isDirectory();
            if (ok && doSetValue)
                setValue(v);
            return ok;
        });
    }

    @Override public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<String>> callback) {
        DirectoryChooser dc = new DirectoryChooser();
        dc.setTitle(getTitle());
        // A text that names no folder leaves the chooser at its default folder.
        if (filterString != null && new File(filterString).isDirectory())
            dc.setInitialDirectory(new File(filterString));
        // The call blocks until the chooser closes; null means cancelled, and the value is then
        // kept.
        File dir = dc.showDialog(vc == null ? null : vc.getStage());
        if (dir != null)
            setValue(dir.getAbsolutePath());
        callback.accept(dir != null, this);
    }
}
