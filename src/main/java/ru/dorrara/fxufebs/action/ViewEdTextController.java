package ru.dorrara.fxufebs.action;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.tc.TaskContext;

/** A window showing a text of an electronic document (its XML or its text), read-only. */
public class ViewEdTextController extends JInvFXFormController<String> {

    @FXML private JInvTextArea TEXT;

    /** Shows {@code text} under the title. */
    static void show(TaskContext tc, ViewContext vc, String title, String text) {
        ViewEdTextController c = new FXFormLauncher<>(tc, vc, ViewEdTextController.class)
                .dataObject(text)
                .modal(true)
                .show();
        // The title is set only when the launcher returns a controller.
        if (c != null)
            c.setTitle(title);
    }

    @Override
    protected void init() throws Exception {
        TEXT.setText(getDataObject());
        // Read-only: the text is a view of the ED and is never written back.
        TEXT.setEditable(false);
    }
}
