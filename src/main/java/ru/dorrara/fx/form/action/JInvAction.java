/*
 * Keeps an action's handler together with its icon, title, tooltip and enabled flag, each
 * changeable after construction. Controls read these through the IAction getters, and handle
 * passes the event to the handler only while the action is enabled and has a handler.
 */
package ru.dorrara.fx.form.action;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

import ru.dorrara.icons.IBaseIconDescriptor;

/**
 * An action made of a handler, with the icon, title and tooltip its controls show.
 */
public class JInvAction<E extends Event> implements IAction {

    private EventHandler<E> handler;
    private IBaseIconDescriptor icon;
    private String title;
    private String toolTip;
    /**
     * Starts true, so a new action runs until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public JInvAction() {
    }

    public JInvAction(IBaseIconDescriptor icon, String title, EventHandler<E> handler) {
        this.icon = icon;
        this.title = title;
        this.handler = handler;
    }

    /** Runs the handler with the event (a disabled action does nothing). */
    @SuppressWarnings("unchecked")
    @Override public void handle(ActionEvent event) {
        // An action made by the no-argument constructor, or by ActionBuilder before handler(), has
        // no handler, so running it does nothing.
        if (enabled && handler != null)
            handler.handle((E) event);
    }

    public EventHandler<E> getHandler() {
        return handler;
    }

    public void setHandler(EventHandler<E> handler) {
        this.handler = handler;
    }

    @Override public IBaseIconDescriptor getIcon() {
        return icon;
    }

    public void setIcon(IBaseIconDescriptor icon) {
        this.icon = icon;
    }

    @Override public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override public String getToolTip() {
        // Falls back to the title: with title "Save" and no tooltip set, the tooltip is "Save".
        // setToolTip(null) brings the fallback back.
        return toolTip != null ? toolTip : title;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    @Override public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
