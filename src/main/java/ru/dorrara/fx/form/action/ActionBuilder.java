package ru.dorrara.fx.form.action;

import javafx.event.Event;
import javafx.event.EventHandler;

import ru.dorrara.fx.form.ActionFactory;

/**
 * Builds an action step by step, starting from a standard type's icon and title.
 */
public class ActionBuilder {

    private final JInvAction<Event> action;

    /**
     * The type gives the starting icon and caption. The action has no handler until one is set,
     * and runs nothing until then.
     */
    public ActionBuilder(ActionFactory.ActionTypeEnum type) {
        action = new JInvAction<>(type.getIcon(), type.getCaption(), null);
    }

    /**
     * Replaces the type's caption.
     */
    public ActionBuilder title(String title) {
        action.setTitle(title);
        return this;
    }

    public ActionBuilder handler(EventHandler<Event> handler) {
        action.setHandler(handler);
        return this;
    }

    /**
     * Always the same instance: calls after build still change the action already handed out.
     */
    public IAction build() {
        return action;
    }
}
