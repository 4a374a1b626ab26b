package ru.dorrara.bicomp.action;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.Event;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.tc.TaskContext;

/**
 * Shows an action as it is (icon, title, parameters, callbacks) but hands each run to the
 * caller's dispatcher, which decides whether and when the wrapped action runs (for instance
 * after choosing the account it works on).
 */
public class ActionBiCompWrapper<T, R> extends ActionBiComp<T, R> {

    /** The caller's dispatcher: gets each run's event and the wrapped action to run (or not). */
    @FunctionalInterface
    public interface IHandleAction {
        void onHandleAction(ActionEvent event, ActionBiComp<?, ?> act);
    }

    private final ActionBiComp<T, R> act;
    private final IHandleAction onHandle;

    public ActionBiCompWrapper(ActionBiComp<T, R> act, IHandleAction onHandle) {
        super(act.getIcon(), act.getTitle(), act.getActionObject(), false);
        this.act = act;
        this.onHandle = onHandle;
        setToolTip(act.getToolTip());
        enabledProperty().bindBidirectional(act.enabledProperty());
        if (act.getHotKey() != null)
            setHotKey(act.getHotKey());
    }

    /** The wrapped action. */
    public ActionBiComp<T, R> getAction() {
        return act;
    }

    @Override
    public T getActionObject() {
        return act.getActionObject();
    }

    @Override
    public void setActionPreCallback(Consumer<T> clbPre) {
        act.setActionPreCallback(clbPre);
    }

    @Override
    public void setActionPostCallback(Consumer<R> clbPost) {
        act.setActionPostCallback(clbPost);
    }

    @Override
    public Consumer<R> getActionPostCallback() {
        return act.getActionPostCallback();
    }

    @Override
    public ActionBiComp<T, R> setActionContext(ViewContext vc, TaskContext tc) {
        super.setActionContext(vc, tc);
        act.setActionContext(vc, tc);
        return this;
    }

    @Override
    public ActionBiComp<T, R> setActionContext(AbstractBaseController<?> ctrl) {
        return setActionContext(ctrl.getViewContext(), ctrl.getTaskContext());
    }

    /** The run goes to the dispatcher with the wrapped action. */
    @Override
    protected void run(Event event) {
        onHandle.onHandleAction(event instanceof ActionEvent ? (ActionEvent) event : new ActionEvent(event.getSource(), event.getTarget()), act);
    }
}
