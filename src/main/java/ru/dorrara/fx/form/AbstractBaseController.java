package ru.dorrara.fx.form;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Stage;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.tc.TaskContext;

/**
 * The controller of a form: its view, the task and view contexts it was opened with, the
 * properties and data object it was handed, its mode, and the result it returns to its caller.
 */
public abstract class AbstractBaseController<T> {

    /** What a form is opened for. */
    public enum FormModeEnum { VM_NONE, VM_INS, VM_EDIT, VM_SHOW, VM_DEL, VM_CHOICE, VM_CHOICE_MARKED }

    /** How a dialog was closed. */
    public enum FormReturnEnum { RET_OK, RET_CANCEL }

    private TaskContext taskContext;
    private ViewContext viewContext;
    private Map<String, Object> initProperties = Collections.emptyMap();
    private T dataObject;
    private FormModeEnum formMode = FormModeEnum.VM_NONE;
    private String name;
    private Parent contentPane;
    private Stage stage;
    private ResourceBundle bundle;
    private Consumer<FormReturnEnum> closeHandler;
    private final StringProperty title = new SimpleStringProperty(this, "title");
    protected final ObjectProperty<FormReturnEnum> returnProperty = new SimpleObjectProperty<>(FormReturnEnum.RET_CANCEL);

    /** Sets the form up once its view is loaded and its contexts and data are handed in. */
    protected abstract void init() throws Exception;

    /** Called on OK; a form that returns false stays open. */
    protected boolean onOK() {
        return true;
    }

    /** Called once the window has closed, before the caller's callback. */
    protected void onCloseWindow() {
        stage.titleProperty().unbind();
    }

    /** Closes the form with OK when {@link #onOK()} agrees. */
    public void doOK() {
        if (onOK()) {
            returnProperty.set(FormReturnEnum.RET_OK);
            stage.close();
        }
    }

    public void doCancel() {
        returnProperty.set(FormReturnEnum.RET_CANCEL);
        stage.close();
    }

    /** The window has closed: by OK, by cancel or by its close box (a cancel). */
    void closed() {
        onCloseWindow();
        if (closeHandler != null)
            closeHandler.accept(returnProperty.get());
    }

    /**
     * The first non-null answer of {@code f} for the class, then its outer classes, then the same
     * for its superclasses: handlers and nested subclasses find their form's resources.
     */
    static <R> R lookUp(Class<?> cls, Function<Class<?>, R> f) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Class<?> o = c; o != null; o = o.getEnclosingClass()) {
                R r = f.apply(o);
                if (r != null)
                    return r;
            }
        return null;
    }

    /** {@code <package>/<folder>/<Name><suffix>}, where Name is the class name less {@code Controller}. */
    static String resourceName(Class<?> c, String folder, String suffix) {
        return c.getPackageName().replace('.', '/') + "/" + folder + "/" + c.getSimpleName().replaceFirst("Controller$", "") + suffix;
    }

    /** The bundle of a class: {@code <package>/res/<Name>}, looked up as {@link #lookUp} says. */
    public static ResourceBundle getResourceBundle(Class<?> cls) {
        ResourceBundle b = lookUp(cls, c -> {
            try {
                return ResourceBundle.getBundle(resourceName(c, "res", ""), Locale.getDefault(), c.getClassLoader());
            } catch (MissingResourceException ex) {
                return null;
            }
        });
        if (b == null)
            throw new MissingResourceException("no bundle for " + cls.getName(), cls.getName(), "");
        return b;
    }

    /** The bundle the form was opened with, else its class's. */
    public ResourceBundle getResourceBundle() {
        return bundle != null ? bundle : getResourceBundle(getClass());
    }

    void setResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String getBundleString(String key) {
        return getResourceBundle().getString(key);
    }

    /**
     * Loads the rows of a class (its own select, else {@code sqlText}'s when given), restricted by
     * {@code filter}, ordered by {@code orderBy}; {@code queryTimeout} is the seconds the query may
     * run.
     */
    public <R> SQLDataSet<R> populateDataSet(Class<R> rowClass, String sqlText, String filter, String orderBy, int queryTimeout) throws DataSetException {
        XXIDataSet<R> ds = new XXIDataSet<>(getTaskContext(), rowClass);
        if (sqlText != null)
            ds.setSQL(sqlText);
        ds.setFilter(filter, true, true);
        ds.setOrderBy(orderBy);
        ds.setQueryTimeout(queryTimeout);
        ds.executeQuery();
        return ds;
    }

    /** Shows the error to the user. */
    public void handleException(Throwable th) {
        Alerts.error(this, th.getMessage() != null ? th.getMessage() : th.toString());
    }

    public TaskContext getTaskContext() {
        return taskContext;
    }

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public Map<String, Object> getInitProperties() {
        return initProperties;
    }

    void setInitProperties(Map<String, Object> initProperties) {
        this.initProperties = initProperties == null ? Collections.emptyMap() : initProperties;
    }

    public Object getInitParameter(String key) {
        return initProperties.get(key);
    }

    public T getDataObject() {
        return dataObject;
    }

    public void setDataObject(T dataObject) {
        this.dataObject = dataObject;
    }

    public FormModeEnum getFormMode() {
        return formMode;
    }

    void setFormMode(FormModeEnum formMode) {
        this.formMode = formMode == null ? FormModeEnum.VM_NONE : formMode;
    }

    public String getName() {
        return name != null ? name : getClass().getSimpleName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    public StringProperty titleProperty() {
        return title;
    }

    /** The root of the form's view. */
    public Parent getContentPane() {
        return contentPane;
    }

    void setContentPane(Parent contentPane) {
        this.contentPane = contentPane;
    }

    public Stage getStage() {
        return stage;
    }

    void setStage(Stage stage) {
        this.stage = stage;
    }

    void setCloseHandler(Consumer<FormReturnEnum> closeHandler) {
        this.closeHandler = closeHandler;
    }

    /** The first node of the view that the CSS selector finds. */
    public Node lookupNode(String selector) {
        return contentPane.lookup(selector);
    }
}
