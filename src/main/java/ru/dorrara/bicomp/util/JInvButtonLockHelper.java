package ru.dorrara.bicomp.util;

import javafx.scene.control.Tooltip;
import javafx.stage.Window;
import javafx.stage.Stage;

import ru.dorrara.fx.form.controls.JInvButton;
import ru.dorrara.icons.IconFactory;
import ru.dorrara.icons.enums.FontAwesome;

/**
 * The pin button of a form: pressed, it keeps the form's window above the other windows; pressed
 * again, it lets the window go back among them.
 */
public final class JInvButtonLockHelper {

    private JInvButtonLockHelper() {
    }

    /** A new pin button. */
    public static JInvButton createButton() {
        JInvButton b = new JInvButton();
        create(b);
        return b;
    }

    /** Makes the button the pin button of the window it shows in. */
    public static void create(JInvButton button) {
        // The button starts in the unlocked look, whatever the window's state is.
        show(button, false);
        button.setOnAction(e -> {
            // A button not yet in a scene, or in a window that is not a Stage, does nothing.
            Window w = button.getScene() == null ? null : button.getScene().getWindow();
            if (w instanceof Stage) {
                Stage s = (Stage) w;
                s.setAlwaysOnTop(!s.isAlwaysOnTop());
                // The icon follows the stage's state as read after the change, so it shows what
                // was actually set.
                show(button, s.isAlwaysOnTop());
            }
        });
    }

    private static void show(JInvButton button, boolean locked) {
        // A Font Awesome glyph, as the other toolbar buttons show theirs (the fonts lack the emoji)
        button.setGraphic(IconFactory.getLabel(locked ? FontAwesome.fa_lock : FontAwesome.fa_unlock));
        button.setTooltip(new Tooltip(locked ? "Окно закреплено поверх других окон" : "Закрепить окно поверх других окон"));
    }
}
