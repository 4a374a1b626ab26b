package ru.dorrara.fx.form;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.valid.Validator;
import ru.dorrara.tc.TaskContext;

/**
 * Opens a form: loads its view, hands the controller its contexts, the form that opened it, its
 * properties, data object and mode, sets it up and shows it; how it was closed goes to the
 * callbacks once it closes.
 * <p>
 * The view of a controller class is {@code <package>/fxml/<Name>.fxml}, its bundle
 * {@code <package>/res/<Name>} (Name: the class name less {@code Controller}); a class with no
 * view of its own uses its outer class's, then its superclass's. Without a task context the form
 * works in the program's common one. A form opened in a mode other than {@code VM_NONE} is a
 * dialog: the OK and cancel buttons of its view's {@code ButtonBar} close it, and a view with no
 * {@code ButtonBar} gets one. {@link #doModal()} opens the form modal and waits until it closes.
 * <p>
 * {@code T} names what the caller opens the form for (as a rule its data object's type); the
 * callbacks take the form's controller typed as they declare it.
 */
public class FXFormLauncher<T> {

    /**
     * Told how a form was closed, with its controller (as a form controller of the data type
     * the callback names; null for a controller of another kind).
     */
    @FunctionalInterface
    public interface ICallback<D> {
        void accept(AbstractBaseController.FormReturnEnum ret, JInvFXFormController<D> controller);
    }

    /** Told how a form was closed and its controller, as one result. */
    @FunctionalInterface
    public interface ICloseCallback<D> {
        void accept(ResultForm<D> result);
    }

    private final TaskContext taskContext;
    private final ViewContext viewContext;
    private final AbstractBaseController<?> parent;
    private final Class<?> controllerClass;
    private final String fxmlPath;
    private ResourceBundle bundle;
    private Map<String, Object> initProperties;
    private Object dataObject;
    /**
     * Never null: dialogMode() maps null to VM_NONE, and closingBar compares against VM_NONE.
     */
    private AbstractBaseController.FormModeEnum dialogMode = AbstractBaseController.FormModeEnum.VM_NONE;
    private ICallback<?> callback;
    private ICloseCallback<?> closeCallback;
    private final List<Validator<?>> formValidators = new ArrayList<>();
    private Consumer<JInvTable<?>> contextMenuInit;
    private boolean modal;

    public FXFormLauncher(TaskContext tc, ViewContext vc, Class<? extends AbstractBaseController<?>> controllerClass) {
        this(tc, vc, null, controllerClass, null);
    }

    /** A form whose view, found on the class path, names its controller itself. */
    public FXFormLauncher(TaskContext tc, ViewContext vc, String fxmlPath) {
        this(tc, vc, null, null, fxmlPath);
    }

    /** A form opened from another: in its task and view contexts, with it as the parent form. */
    public FXFormLauncher(AbstractBaseController<?> parent, Class<? extends AbstractBaseController<?>> controllerClass) {
        this(parent.getTaskContext(), parent.getViewContext(), parent, controllerClass, null);
    }

    /**
     * The public constructors set exactly one of controllerClass and fxmlPath; open() picks how to
     * find the view by controllerClass == null.
     */
    private FXFormLauncher(TaskContext tc, ViewContext vc, AbstractBaseController<?> parent, Class<?> controllerClass, String fxmlPath) {
        this.taskContext = tc;
        this.viewContext = vc;
        this.parent = parent;
        this.controllerClass = controllerClass;
        this.fxmlPath = fxmlPath;
    }

    public FXFormLauncher<T> bundle(ResourceBundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /** The form's properties; keys that are not strings (enum constants) are kept by their names. */
    public FXFormLauncher<T> initProperties(Map<?, ?> p) {
        // Null clears the properties. Keys are stored by toString(), so two keys with the same
        // text keep the value put last.
        if (p == null) {
            this.initProperties = null;
        } else {
            this.initProperties = new HashMap<>();
            p.forEach((k, v) -> initProperties.put(k == null ? null : k.toString(), v));
        }
        return this;
    }

    public FXFormLauncher<T> dataObject(Object dataObject) {
        this.dataObject = dataObject;
        return this;
    }

    public FXFormLauncher<T> dialogMode(AbstractBaseController.FormModeEnum mode) {
        this.dialogMode = mode == null ? AbstractBaseController.FormModeEnum.VM_NONE : mode;
        return this;
    }

    public <D> FXFormLauncher<T> callback(ICallback<D> callback) {
        this.callback = callback;
        return this;
    }


    public <D> FXFormLauncher<T> closeCallback(ICloseCallback<D> closeCallback) {
        this.closeCallback = closeCallback;
        return this;
    }

    /** Checks of the whole form, run on OK with the controller as their value. */
    public FXFormLauncher<T> formValidators(Validator<?>... validators) {
        // Calls add up; nothing here removes a validator once added.
        formValidators.addAll(Arrays.asList(validators));
        return this;
    }

    /** Sets up the context menu of the form's (first) table once the form is set up. */
    public FXFormLauncher<T> contextMenuInit(Consumer<JInvTable<?>> contextMenuInit) {
        this.contextMenuInit = contextMenuInit;
        return this;
    }

    public FXFormLauncher<T> modal(boolean modal) {
        this.modal = modal;
        return this;
    }

    /** Opens the form; where it can't be set up the user is told why and null is returned. */
    public <C extends AbstractBaseController<?>> C show() {
        // Any failure in setting up comes back as null, so callers must check the result.
        try {
            return open(false);
        } catch (Exception ex) {
            Alerts.error(viewContext, ex.getMessage() != null ? ex.getMessage() : ex.toString());
            return null;
        }
    }

    /** Opens the form modal and waits until it is closed; the callbacks have run by then. */
    public <C extends AbstractBaseController<?>> C doModal() {
        // Off the FX thread this call runs again on the FX thread, where showAndWait keeps the
        // FutureTask unfinished until the form closes. get() therefore blocks the worker for the
        // form's whole life.
        if (!javafx.application.Platform.isFxApplicationThread()) {
            // called from a worker thread: the form opens on the FX thread, the worker waits
            java.util.concurrent.FutureTask<C> t = new java.util.concurrent.FutureTask<>(this::doModal);
            javafx.application.Platform.runLater(t);
            try {
                return t.get();
            } catch (InterruptedException | java.util.concurrent.ExecutionException ex) {
                throw new IllegalStateException(ex);
            }
        }
        // This stays set on the launcher, so a later show() from it also opens modal.
        modal = true;
        try {
            return open(true);
        } catch (Exception ex) {
            Alerts.error(viewContext, ex.getMessage() != null ? ex.getMessage() : ex.toString());
            return null;
        }
    }

    /** The form shown in the view context's window: the parent of a form opened by contexts alone. */
    private static AbstractBaseController<?> formOf(ViewContext vc) {
        // Any missing link (no context, stage or scene) gives null. The centre is checked because
        // open() wraps every view in a BorderPane.
        Parent r = vc == null || vc.getStage() == null || vc.getStage().getScene() == null ? null : vc.getStage().getScene().getRoot();
        Node c = r instanceof BorderPane ? ((BorderPane) r).getCenter() : r;
        Object ctl = c == null ? null : c.getProperties().get(JInvFXFormController.class);
        return ctl instanceof AbstractBaseController ? (AbstractBaseController<?>) ctl : null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private <C extends AbstractBaseController<?>> C open(boolean wait) throws Exception {
        // The controller's view is an absolute class-path resource found through lookUp. A plain
        // fxmlPath goes to the class loader, so it takes no leading slash.
        URL view = controllerClass == null ? getClass().getClassLoader().getResource(fxmlPath)
                : AbstractBaseController.lookUp(controllerClass, c -> c.getResource("/" + AbstractBaseController.resourceName(c, "fxml", ".fxml")));
        if (view == null)
            throw new IllegalStateException("no view for " + (controllerClass == null ? fxmlPath : controllerClass.getName()));
        // A bundle given to the launcher wins. A controller class without a bundle is no error:
        // the form just has none.
        ResourceBundle b = bundle;
        if (b == null && controllerClass != null)
            try {
                b = AbstractBaseController.getResourceBundle(controllerClass);
            } catch (MissingResourceException ex) {
                b = null;
            }
        FXMLLoader loader = new FXMLLoader(view, b);
        if (controllerClass != null)
            // the form's own controller is the class asked for; views it includes get their own
            loader.setControllerFactory(c -> {
                try {
                    return (c.isAssignableFrom(controllerClass) ? controllerClass : c).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        Parent root = loader.load();
        AbstractBaseController ctl = loader.getController();
        if (ctl == null)
            throw new IllegalStateException("no controller in " + view);
        // A form opened by fxmlPath only knows its controller class now, after loading.
        if (b == null)
            try {
                b = AbstractBaseController.getResourceBundle(ctl.getClass());
            } catch (MissingResourceException ex) {
                b = null;
            }
        ctl.setResourceBundle(b);
        // This is provisional: the owner window's form replaces it below when no parent was given.
        ctl.setParentController(parent != null ? parent : formOf(viewContext));
        ctl.setTaskContext(taskContext != null ? taskContext : BaseApp.APP().getCommonTaskContext());
        ctl.setInitProperties(initProperties);
        ctl.setDataObject(dataObject);
        ctl.setFormMode(dialogMode);
        ctl.setContentPane(root);
        // controls find their form through the view's root
        root.getProperties().put(JInvFXFormController.class, ctl);
        // and so do its controls, which init may take out of the scene (rows shown by kind)
        for (Node n : root.lookupAll("*"))
            if (n instanceof ru.dorrara.fx.form.controls.IJInvControl)
                n.getProperties().putIfAbsent(JInvFXFormController.class, ctl);
        // Only form controllers take the validators; any other controller opens without them.
        if (ctl instanceof JInvFXFormController)
            ((JInvFXFormController<?>) ctl).addFormValidators(formValidators);

        Stage owner = viewContext == null ? null : viewContext.getStageOrPrimaryStage();
        // opened by task and view contexts only: the form of the owner window is the parent
        if (parent == null && owner != null && owner.getScene() != null)
            ctl.setParentController(formOf(owner.getScene().getRoot()));
        Stage stage;
        // An owner stage with no scene yet is used itself, but only for a non-modal form.
        // Otherwise a new stage is owned by the owner only where the owner has a scene. Without
        // such an owner a modal form blocks the whole application.
        if (owner != null && owner.getScene() == null && !modal) {
            stage = owner;
        } else {
            stage = new Stage();
            if (owner != null && owner.getScene() != null)
                stage.initOwner(owner);
            if (modal)
                stage.initModality(owner != null && owner.getScene() != null ? Modality.WINDOW_MODAL : Modality.APPLICATION_MODAL);
        }
        ctl.setStage(stage);
        ViewContext vc = new ViewContext(stage);
        vc.setFormName(ctl.getClass().getName());
        ctl.setViewContext(vc);

        // Window height 500, pane 460 and the view now wanting 560 give 600 for the window, capped
        // at the screen's height. With the window at y 300 and the screen's bottom at 800, the
        // window moves up to y 200. The window only grows, never shrinks.
        BorderPane pane = new BorderPane(root) {
            private double fitted;

            // a view grown since it was shown (a collapsible pane opened) grows its window, within the screen
            @Override protected void layoutChildren() {
                double h = prefHeight(getWidth());
                Window w = getScene() == null ? null : getScene().getWindow();
                // fitted > 0 skips the first layout after showing, so the window keeps the size it
                // was shown with.
                if (w != null && w.isShowing() && fitted > 0 && h > fitted && h > getHeight()) {
                    Rectangle2D screen = Screen.getScreensForRectangle(w.getX(), w.getY(), w.getWidth(), w.getHeight()).stream()
                            .findFirst().orElse(Screen.getPrimary()).getVisualBounds();
                    double wh = Math.min(w.getHeight() + h - getHeight(), screen.getHeight());
                    if (w.getY() + wh > screen.getMaxY())
                        w.setY(Math.max(screen.getMinY(), screen.getMaxY() - wh));
                    // the width given too: GTK resizes no window by its height alone
                    w.setWidth(w.getWidth());
                    w.setHeight(wh);
                }
                if (w != null && w.isShowing())
                    fitted = h;
                super.layoutChildren();
            }
        };
        // Runs before setUp. In a dialog the bar's buttons then already have handlers, which
        // configStandartButtons leaves as they are.
        closingBar(pane, ctl);
        stage.setScene(new Scene(pane));
        stage.titleProperty().bind(ctl.titleProperty());
        // skins made now, so that look-ups in init find what tab panes and the like hold
        pane.applyCss();
        // Nothing may be looked up in the view before this: bindings, init and title all come from
        // here.
        ctl.setUp();
        // a view whose init took its bar out (a form only shown) closes by the framework's
        if (pane.getBottom() == null && root.lookup(".button-bar") == null)
            closingBar(pane, ctl);
        // Only the first JInvTable in look-up order is passed to the callback.
        if (contextMenuInit != null)
            root.lookupAll("*").stream().filter(n -> n instanceof JInvTable).findFirst().ifPresent(t -> contextMenuInit.accept((JInvTable<?>) t));
        // callback runs before closeCallback. Each gets the controller cast to what it declared,
        // unchecked.
        ctl.setCloseHandler(ret -> {
            if (callback != null)
                ((ICallback) callback).accept((AbstractBaseController.FormReturnEnum) ret,
                        ctl instanceof JInvFXFormController ? (JInvFXFormController) ctl : null);
            if (closeCallback != null)
                ((ICloseCallback) closeCallback).accept(new ResultForm<>((AbstractBaseController.FormReturnEnum) ret, ctl));
        });
        // An error in runAfterInit goes to the form's handler; the window stays open.
        stage.setOnShown(e -> {
            try {
                ctl.runAfterInit();
            } catch (Exception ex) {
                ctl.handleException(ex);
            }
        });
        // closed() runs exactly once: after showAndWait for a form waited for, otherwise from the
        // window's hidden event.
        boolean waited = wait && stage != owner;
        // a form waited for calls back once its window is gone (a callback may close the owner)
        stage.setOnHidden(e -> {
            if (!waited)
                ctl.closed();
        });
        if (waited) {
            stage.showAndWait();
            ctl.closed();
        } else
            stage.show();
        // Unchecked: a caller asking for the wrong controller type fails only where it uses the
        // result.
        return (C) ctl;
    }

    /** The form whose view is the node (or the centre of the BorderPane the launcher put it in); null for none. */
    private static AbstractBaseController<?> formOf(Node n) {
        Object c = n.getProperties().get(JInvFXFormController.class);
        if (c == null && n instanceof BorderPane && ((BorderPane) n).getCenter() != null)
            c = ((BorderPane) n).getCenter().getProperties().get(JInvFXFormController.class);
        return c instanceof AbstractBaseController ? (AbstractBaseController<?>) c : null;
    }

    /** In a dialog mode, the OK and cancel buttons of the view's bar, else of the framework's, close the form. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void closingBar(BorderPane pane, AbstractBaseController ctl) {
        if (dialogMode == AbstractBaseController.FormModeEnum.VM_NONE)
            return;
        // Only the view is searched. The first node styled button-bar must be a ButtonBar, as it
        // is cast below.
        Node bar = pane.getCenter().lookup(".button-bar");
        if (bar == null) {
            ButtonBar bb = new ButtonBar();
            bb.getButtons().addAll(button("OK", ButtonData.OK_DONE), button("Отмена", ButtonData.CANCEL_CLOSE));
            bb.setStyle("-fx-padding: 8");
            pane.setBottom(bb);
            bar = bb;
        }
        for (Node n : ((ButtonBar) bar).getButtons()) {
            ButtonData d = ButtonBar.getButtonData(n);
            // Buttons without button data, or with a handler of their own, are left alone. Any
            // other data that is not a cancel button runs doOK.
            if (d != null && n instanceof Button && ((Button) n).getOnAction() == null)
                ((Button) n).setOnAction(d.isCancelButton() ? e -> ctl.doCancel() : e -> ctl.doOK());
        }
    }

    private static Button button(String text, ButtonData data) {
        Button b = new Button(text);
        ButtonBar.setButtonData(b, data);
        // Enter presses OK and Escape presses cancel.
        b.setDefaultButton(data == ButtonData.OK_DONE);
        b.setCancelButton(data == ButtonData.CANCEL_CLOSE);
        return b;
    }
}
