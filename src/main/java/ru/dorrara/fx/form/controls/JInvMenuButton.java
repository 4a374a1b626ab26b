package ru.dorrara.fx.form.controls;

import java.util.List;

import javafx.scene.control.MenuButton;
import javafx.scene.control.Tooltip;

import ru.dorrara.fx.form.ActionFactory.ActionTypeEnum;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.icons.IBaseIconDescriptor;

/**
 * A button with a menu of actions.
 */
public class JInvMenuButton extends MenuButton {

    public JInvMenuButton() {
    }

    public JInvMenuButton(String text) {
        super(text);
    }

    public JInvMenuButton(String text, javafx.scene.Node graphic, javafx.scene.control.MenuItem... items) {
        super(text, graphic, items);
    }

    /** Shows the action type and offers the actions, each as an item titled by it. */
    public void init(ActionTypeEnum type, List<? extends IAction> actions) {
        // The caption serves as both the text and the tooltip.
        setText(type.getCaption());
        setToolTipText(type.getCaption());
        // Items are appended, so a second init adds a second set.
        for (IAction a : actions) {
            JInvMenuItem mi = new JInvMenuItem(a.getTitle());
            mi.setAction(a);
            getItems().add(mi);
        }
    }

    /** Shows the icon and tooltip and offers the actions, each as an item titled by it. */
    public void init(IBaseIconDescriptor icon, String toolTip, List<? extends IAction> actions) {
        // A null icon clears the graphic.
        setGraphic(icon == null ? null : icon.getLabel());
        setToolTipText(toolTip);
        for (IAction a : actions) {
            JInvMenuItem mi = new JInvMenuItem(a.getTitle());
            mi.setAction(a);
            getItems().add(mi);
        }
    }

    /**
     * MenuButton is not an IJInvControl, so the default from that interface is not available here.
     * An empty text removes the tooltip.
     */
    public void setToolTipText(String text) {
        setTooltip(text == null || text.isEmpty() ? null : new Tooltip(text));
    }
}
