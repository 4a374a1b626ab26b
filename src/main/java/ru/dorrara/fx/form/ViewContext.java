package ru.dorrara.fx.form;

import javafx.stage.Stage;

/**
 * The window a form is opened from: forms opened in it are owned by its stage. The primary
 * stage, not yet shown, takes the first form itself.
 */
public class ViewContext {

    private final Stage stage;

    public ViewContext(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }
}
