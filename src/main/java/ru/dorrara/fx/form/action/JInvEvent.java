package ru.dorrara.fx.form.action;

import javafx.event.ActionEvent;
import javafx.event.EventTarget;

/**
 * The event an action gets from a form's control: the control it is for, the place it came from
 * (toolbar, context menu, key, mouse, filter bar), the event that caused it and, where the sender
 * names it, the action it runs.
 */
public class JInvEvent<E> extends ActionEvent {

    /**
     * Only the place survives serialization: the control, the causing event and the action are
     * transient.
     */
    private static final long serialVersionUID = 1L;

    /** Where an action was started. */
    public enum PlaceType {
        TOOLBAR, CONTEXT_MENU, KEYBOARD, MOUSE, FILTER
    }

    private transient Object control;
    private final PlaceType place;
    private final transient E event;
    private transient IAction action;

    public JInvEvent(Object control, PlaceType place, E event) {
        // The control is the event's source. It is also its target only when it is an EventTarget,
        // a node or a menu item for instance.
        super(control, control instanceof EventTarget ? (EventTarget) control : null);
        this.control = control;
        this.place = place;
        this.event = event;
    }

    /** The control the action is for. */
    public Object getControl() {
        return control;
    }

    /** Makes the action work for another control (the one that has the focus, say). */
    public void setControl(Object control) {
        // Changes what getControl returns only: the source and target set at construction stay.
        this.control = control;
    }

    public PlaceType getPlace() {
        return place;
    }

    /** The action the event runs, null where the sender did not name it. */
    public IAction getAction() {
        return action;
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    /** The event that caused this one (a key, a mouse click, a menu item's), null for none. */
    public E getEvent() {
        return event;
    }
}
