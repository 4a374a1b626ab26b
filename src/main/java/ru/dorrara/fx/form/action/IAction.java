package ru.dorrara.fx.form.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import ru.dorrara.icons.IBaseIconDescriptor;

/**
 * An action of a form: what a button, a menu item or a key runs, with the icon and title its
 * controls show. An action that has neither shows none.
 */
public interface IAction extends EventHandler<ActionEvent> {

    /** Runs the action without an event of a control (as from the program). */
    default void handle() {
        // A fresh event with no control behind it, so handlers must not count on a source or
        // target.
        handle(new ActionEvent());
    }

    /**
     * The defaults give no icon and no title, so the tooltip is null too, and the action is always
     * enabled.
     */
    default IBaseIconDescriptor getIcon() {
        return null;
    }

    default String getTitle() {
        return null;
    }

    /** The tooltip of the action's controls: by default its title. */
    default String getToolTip() {
        return getTitle();
    }

    default boolean isEnabled() {
        return true;
    }
}
