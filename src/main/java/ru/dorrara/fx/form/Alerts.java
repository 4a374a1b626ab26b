package ru.dorrara.fx.form;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Window;

/**
 * Messages to the user, shown over the form they concern and waited for.
 */
public final class Alerts {

    private Alerts() {
    }

    public static void error(AbstractBaseController<?> owner, String message) {
        error(owner == null ? null : owner.getStage(), message);
    }

    public static void error(Window owner, String message) {
        Alert a = new Alert(AlertType.ERROR, message);
        a.setHeaderText("Ошибка");
        if (owner != null && owner.isShowing())
            a.initOwner(owner);
        a.showAndWait();
    }
}
