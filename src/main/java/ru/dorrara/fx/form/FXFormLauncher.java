package ru.dorrara.fx.form;

import java.net.URL;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.tc.TaskContext;

/**
 * Opens a form: loads its view, hands the controller its contexts, properties, data object and
 * mode, sets it up and shows it; a dialog's result goes to the callback once it closes.
 * <p>
 * The view of a controller class is {@code <package>/fxml/<Name>.fxml}, its bundle
 * {@code <package>/res/<Name>} (Name: the class name less {@code Controller}); a class with no
 * view of its own uses its outer class's, then its superclass's. Without a task context the form
 * works in the program's common one. A form opened in a mode other than {@code VM_NONE} is a
 * dialog: the OK and cancel buttons of its view's {@code ButtonBar} close it, and a view with no
 * {@code ButtonBar} gets one.
 */
public class FXFormLauncher<T, C extends AbstractBaseController<T>> {

    private final TaskContext taskContext;
    private final ViewContext viewContext;
    private final Class<C> controllerClass;
    private final String fxmlPath;
    private ResourceBundle bundle;
    private Map<String, Object> initProperties;
    private T dataObject;
    private AbstractBaseController.FormModeEnum dialogMode = AbstractBaseController.FormModeEnum.VM_NONE;
    private BiConsumer<AbstractBaseController.FormReturnEnum, ? super C> callback;
    private boolean modal;

    public FXFormLauncher(TaskContext tc, ViewContext vc, Class<C> controllerClass) {
        this.taskContext = tc;
        this.viewContext = vc;
        this.controllerClass = controllerClass;
        this.fxmlPath = null;
    }

    /** A form whose view, found on the class path, names its controller itself. */
    public FXFormLauncher(TaskContext tc, ViewContext vc, String fxmlPath) {
        this.taskContext = tc;
        this.viewContext = vc;
        this.controllerClass = null;
        this.fxmlPath = fxmlPath;
    }

    public FXFormLauncher<T, C> bundle(ResourceBundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public FXFormLauncher<T, C> initProperties(Map<String, Object> p) {
        this.initProperties = p;
        return this;
    }

    public FXFormLauncher<T, C> dataObject(T dataObject) {
        this.dataObject = dataObject;
        return this;
    }

    public FXFormLauncher<T, C> dialogMode(AbstractBaseController.FormModeEnum mode) {
        this.dialogMode = mode;
        return this;
    }

    public FXFormLauncher<T, C> callback(BiConsumer<AbstractBaseController.FormReturnEnum, ? super C> callback) {
        this.callback = callback;
        return this;
    }

    public FXFormLauncher<T, C> modal(boolean modal) {
        this.modal = modal;
        return this;
    }

    /** Opens the form; where it can't be set up the user is told why and null is returned. */
    public C show() {
        try {
            return open();
        } catch (Exception ex) {
            Alerts.error(viewContext == null ? null : viewContext.getStage(), ex.getMessage() != null ? ex.getMessage() : ex.toString());
            return null;
        }
    }

    private C open() throws Exception {
        URL view = controllerClass == null ? getClass().getClassLoader().getResource(fxmlPath)
                : AbstractBaseController.lookUp(controllerClass, c -> c.getResource("/" + AbstractBaseController.resourceName(c, "fxml", ".fxml")));
        if (view == null)
            throw new IllegalStateException("no view for " + (controllerClass == null ? fxmlPath : controllerClass.getName()));
        ResourceBundle b = bundle;
        if (b == null && controllerClass != null)
            try {
                b = AbstractBaseController.getResourceBundle(controllerClass);
            } catch (MissingResourceException ex) {
                b = null;
            }
        FXMLLoader loader = new FXMLLoader(view, b);
        if (controllerClass != null)
            loader.setControllerFactory(c -> {
                try {
                    return controllerClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        Parent root = loader.load();
        C ctl = loader.getController();
        ctl.setResourceBundle(b);
        ctl.setTaskContext(taskContext != null ? taskContext : BaseApp.APP().getCommonTaskContext());
        ctl.setInitProperties(initProperties);
        ctl.setDataObject(dataObject);
        ctl.setFormMode(dialogMode);
        ctl.setContentPane(root);

        Stage owner = viewContext == null ? null : viewContext.getStage();
        Stage stage;
        if (owner != null && owner.getScene() == null && !modal) {
            stage = owner;
        } else {
            stage = new Stage();
            if (owner != null)
                stage.initOwner(owner);
            if (modal)
                stage.initModality(Modality.WINDOW_MODAL);
        }
        ctl.setStage(stage);
        ctl.setViewContext(new ViewContext(stage));

        BorderPane pane = new BorderPane(root);
        if (dialogMode != AbstractBaseController.FormModeEnum.VM_NONE) {
            Node bar = root.lookup(".button-bar");
            if (bar == null) {
                ButtonBar bb = new ButtonBar();
                bb.getButtons().addAll(button("OK", ButtonData.OK_DONE), button("Отмена", ButtonData.CANCEL_CLOSE));
                bb.setStyle("-fx-padding: 8");
                pane.setBottom(bb);
                bar = bb;
            }
            for (Node n : ((ButtonBar) bar).getButtons()) {
                ButtonData d = ButtonBar.getButtonData(n);
                if (d != null && n instanceof Button)
                    ((Button) n).setOnAction(d.isCancelButton() ? e -> ctl.doCancel() : e -> ctl.doOK());
            }
        }
        stage.setScene(new Scene(pane));
        stage.titleProperty().bind(ctl.titleProperty());
        // skins made now, so that look-ups in init find what tab panes and the like hold
        pane.applyCss();
        ctl.init();
        ctl.setCloseHandler(ret -> {
            if (callback != null)
                callback.accept(ret, ctl);
        });
        stage.setOnHidden(e -> ctl.closed());
        stage.show();
        return ctl;
    }

    private static Button button(String text, ButtonData data) {
        Button b = new Button(text);
        ButtonBar.setButtonData(b, data);
        b.setDefaultButton(data == ButtonData.OK_DONE);
        b.setCancelButton(data == ButtonData.CANCEL_CLOSE);
        return b;
    }
}
