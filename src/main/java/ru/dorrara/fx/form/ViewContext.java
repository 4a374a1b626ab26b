package ru.dorrara.fx.form;

import javafx.stage.Stage;

import ru.dorrara.fx.app.BaseApp;

/**
 * The window a form is opened from: forms opened in it are owned by its stage. The primary
 * stage, not yet shown, takes the first form itself. A view context also carries the name its
 * form is known by (for its layout and saved settings), by default its controller's class name.
 */
public class ViewContext {

    private final Stage stage;
    private String formName;

    public ViewContext(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /** The context's stage, else the program's primary one. */
    public Stage getStageOrPrimaryStage() {
        // Null when the context has no stage and no program is running. A context with no stage
        // opens its form in the primary stage.
        if (stage != null || BaseApp.APP() == null)
            return stage;
        return BaseApp.APP().getPrimaryViewContext().getStage();
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }
}
