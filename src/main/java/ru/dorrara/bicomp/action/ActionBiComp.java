package ru.dorrara.bicomp.action;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.ActionFactory;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.action.IAction;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.lov.ILov;
import ru.dorrara.icons.IBaseIconDescriptor;
import ru.dorrara.tc.TaskContext;

/**
 * An action of a menu item or a button that works on a parameter object of type {@code T} and
 * hands a result of type {@code R} to its post-callback.
 * <p>
 * A run goes: the contexts are taken from the control that fired the event when none were set;
 * the pre-callback fills the parameter object (the caller's part: the current or marked rows);
 * the handler (the subclass's default one) does the work, usually opening a form, and hands its
 * result to {@link #clbPost}. A {@link StopExecuteActionBiCompException} from either stops the
 * run, its message (if any) shown to the user; any other error goes to the error service.
 * <p>
 * Unless constructed with {@code renewObject} false, each run that has a pre-callback starts
 * from a new parameter object made by its class's no-argument constructor, so nothing is left
 * over from an earlier run; values set directly through {@link #getActionObject()} without a
 * pre-callback are kept.
 * <p>
 * An action also serves as the choice list of a button ({@link ILov}): showing the list runs the
 * action, and its result is the value chosen.
 */
public abstract class ActionBiComp<T, R> implements IAction, ILov<R> {

    protected TaskContext tc;
    protected ViewContext vc;
    /** The parameter object the pre-callback fills and the handler reads. */
    protected T actObj;
    protected Consumer<T> clbPre;
    /** Takes the result; the handler calls it (null: nobody waits for a result). */
    protected Consumer<R> clbPost;

    private final boolean renewObject;
    private final BooleanProperty enabled = new SimpleBooleanProperty(this, "enabled", true);
    private EventHandler<Event> handler;
    private ActionFactory.ActionTypeEnum actionType;
    private IBaseIconDescriptor icon;
    private String title;
    private String toolTip;
    private KeyCombination hotKey;
    private R lovValue;

    /** An action of a standard type: its icon and title are the type's. */
    protected ActionBiComp(ActionFactory.ActionTypeEnum actionType, T obj) {
        this(actionType, obj, true);
    }

    protected ActionBiComp(ActionFactory.ActionTypeEnum actionType, T obj, boolean renewObject) {
        this((IBaseIconDescriptor) null, null, obj, renewObject);
        setActionType(actionType);
    }

    protected ActionBiComp(IBaseIconDescriptor icon, String title, T obj) {
        this(icon, title, obj, true);
    }

    protected ActionBiComp(IBaseIconDescriptor icon, String title, T obj, boolean renewObject) {
        this.icon = icon;
        this.title = title;
        this.actObj = obj;
        this.renewObject = renewObject;
    }

    /** Takes the standard icon and title of the type. */
    public void setActionType(ActionFactory.ActionTypeEnum actionType) {
        this.actionType = actionType;
        icon = actionType.getIcon();
        title = actionType.getTooltip();
    }

    public ActionFactory.ActionTypeEnum getActionType() {
        return actionType;
    }

    /** The handler that does the action's work. */
    public void setDefaultHandler(EventHandler<Event> handler) {
        this.handler = handler;
    }

    public T getActionObject() {
        return actObj;
    }

    public void setActionPreCallback(Consumer<T> clbPre) {
        this.clbPre = clbPre;
    }

    public void setActionPostCallback(Consumer<R> clbPost) {
        this.clbPost = clbPost;
    }

    /** The callback that takes the result of the handler's run. */
    public Consumer<R> getActionPostCallback() {
        return clbPost;
    }

    public ActionBiComp<T, R> setActionContext(ViewContext vc, TaskContext tc) {
        this.vc = vc;
        this.tc = tc;
        return this;
    }

    /** The contexts of the form the action works for. */
    public ActionBiComp<T, R> setActionContext(AbstractBaseController<?> ctrl) {
        return setActionContext(ctrl.getViewContext(), ctrl.getTaskContext());
    }

    /** The contexts of the form that shows the control (nothing changes outside a form). */
    public ActionBiComp<T, R> setActionContextFromControl(Object control) {
        JInvFXFormController<?> ctrl = Controls.getControllerFromControl(control);
        return ctrl == null ? this : setActionContext(ctrl);
    }

    public TaskContext getTaskContext() {
        return tc;
    }

    public ViewContext getViewContext() {
        return vc;
    }

    @Override
    public IBaseIconDescriptor getIcon() {
        return icon;
    }

    public void setIcon(IBaseIconDescriptor icon) {
        this.icon = icon;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The text of a button's tooltip: the one set, else the title. */
    @Override
    public String getToolTip() {
        return toolTip != null ? toolTip : title;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    /** The key combination that runs the action in the form that shows it. */
    public void setHotKey(KeyCode code, KeyCombination.Modifier... modifiers) {
        this.hotKey = new KeyCodeCombination(code, modifiers);
    }

    public void setHotKey(KeyCombination hotKey) {
        this.hotKey = hotKey;
    }

    public KeyCombination getHotKey() {
        return hotKey;
    }

    @Override
    public boolean isEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean val) {
        enabled.set(val);
    }

    public BooleanProperty enabledProperty() {
        return enabled;
    }

    /** Runs the action for a control's event; the control's form gives the contexts not set. */
    @Override
    public void handle(ActionEvent event) {
        execute(event);
    }

    /** Runs the action with the contexts set. */
    @Override
    public void handle() {
        // a worker's run goes to the FX thread (forms open there), the worker waiting for it
        if (!javafx.application.Platform.isFxApplicationThread()) {
            java.util.concurrent.FutureTask<Boolean> run = new java.util.concurrent.FutureTask<>(() -> execute(new ActionEvent()));
            try {
                javafx.application.Platform.runLater(run);
            } catch (IllegalStateException ex) {
                run.run(); // no FX toolkit running
            }
            try {
                run.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (java.util.concurrent.ExecutionException ex) {
                throw new IllegalStateException(ex.getCause().getMessage(), ex.getCause());
            }
            return;
        }
        execute(new ActionEvent());
    }

    /**
     * One run: pre-callback, then the handler; a stop or an error is shown to the user. Whether
     * the run went through (the handler may still be waiting for a form).
     */
    protected boolean execute(Event event) {
        if (!isEnabled())
            return false;
        takeContext(event);
        try {
            run(event);
            return true;
        } catch (StopExecuteActionBiCompException ex) {
            showStop(ex);
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(vc, ex);
        }
        return false;
    }

    /** Runs the action over the view context; its result, once there, is the value chosen. */
    @Override
    public void showChoiceList(ViewContext vc, String filterString, BiConsumer<Boolean, ILov<R>> callback) {
        if (this.vc == null)
            this.vc = vc;
        Consumer<R> post = getActionPostCallback();
        setActionPostCallback(res -> {
            setActionPostCallback(post);
            lovValue = res;
            if (post != null)
                post.accept(res);
            callback.accept(true, this);
        });
        if (!execute(new ActionEvent())) {
            setActionPostCallback(post);
            callback.accept(false, this);
        }
    }

    /** An action can't judge a value typed in; it takes it as the value. */
    @Override
    public boolean checkValue(R value) {
        lovValue = value;
        return true;
    }

    @Override
    public R getValue() {
        return lovValue;
    }

    /** The work of a run: the pre-callback, then the handler. */
    protected void run(Event event) {
        prepare();
        if (handler != null)
            handler.handle(event);
    }

    /** Renews the parameter object where wanted and lets the pre-callback fill it. */
    @SuppressWarnings("unchecked")
    protected void prepare() {
        if (clbPre == null)
            return;
        if (renewObject && actObj != null) {
            try {
                java.lang.reflect.Constructor<?> ctor = actObj.getClass().getDeclaredConstructor();
                ctor.setAccessible(true);
                actObj = (T) ctor.newInstance();
            } catch (NoSuchMethodException ex) {
                // no way to make a new one (a Class given as the object): it stays as it is
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot renew the action object " + actObj.getClass().getName(), ex);
            }
        }
        clbPre.accept(actObj);
    }

    /** The contexts not set are those of the form of the control that fired the event. */
    protected void takeContext(Event event) {
        if (tc != null && vc != null || event == null || event.getSource() == null)
            return;
        JInvFXFormController<?> ctrl = Controls.getControllerFromControl(event.getSource());
        if (ctrl == null)
            return;
        if (vc == null)
            vc = ctrl.getViewContext();
        if (tc == null)
            tc = ctrl.getTaskContext();
    }

    /** A stop with a message (or a cause) tells the user why; a bare stop says nothing. */
    protected void showStop(StopExecuteActionBiCompException ex) {
        if (ex.getCause() != null)
            JInvErrorService.handleException(vc, ex.getCause());
        else if (ex.getMessage() != null)
            Alerts.error(vc, ex.getMessage());
    }
}
