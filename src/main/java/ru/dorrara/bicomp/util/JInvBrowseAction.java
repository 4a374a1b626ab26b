package ru.dorrara.bicomp.util;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBoxBase;

import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.controls.JInvRadioButton;

/**
 * The browse action of a bound control in a form that only shows rows: whatever the user picks,
 * the control shows the current row's value again.
 */
public final class JInvBrowseAction {

    private JInvBrowseAction() {
    }

    /** Gives the combo box or radio button the browse action; other nodes are left as they are. */
    public static void setOnAction(Node node) {
        // The radio button is tested first: its adapter sits in its toggle group's properties, not
        // in the button's own.
        if (node instanceof JInvRadioButton)
            ((ButtonBase) node).setOnAction(e -> {
                JInvRadioButton rb = (JInvRadioButton) node;
                if (rb.getToggleGroup() != null && rb.getToggleGroup().getProperties().get(DSFXAdapter.class) != null)
                    ((DSFXAdapter<?>) rb.getToggleGroup().getProperties().get(DSFXAdapter.class)).showCurrent(rb.getToggleGroup());
            });
        else if (node instanceof ComboBoxBase)
            ((ComboBoxBase<?>) node).setOnAction(e -> {
                // With no adapter in the node's properties, the user's pick stays as made.
                if (node.getProperties().get(DSFXAdapter.class) != null)
                    ((DSFXAdapter<?>) node.getProperties().get(DSFXAdapter.class)).showCurrent(node);
            });
    }
}
