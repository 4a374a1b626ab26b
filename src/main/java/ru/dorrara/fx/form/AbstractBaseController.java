package ru.dorrara.fx.form;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Stage;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.fx.app.AppException;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.valid.ValidMan;
import ru.dorrara.tc.TaskContext;

/**
 * The controller of a form: its view, the task and view contexts it was opened with, the form
 * that opened it, the properties and data object it was handed, its mode, where it is in its life
 * ({@link LifeCycleStateEnum}), and the result it returns to its caller.
 * <p>
 * Strings of the form's bundle: {@link #getBundleString(String, Object...)} fills a string's
 * {@code %s}-style places with the arguments ({@link String#format}).
 */
public abstract class AbstractBaseController<T> {

    /** What a form is opened for. */
    public enum FormModeEnum { VM_NONE, VM_INS, VM_EDIT, VM_SHOW, VM_DEL, VM_CHOICE, VM_CHOICE_MARKED }

    /** How a dialog was closed. */
    public enum FormReturnEnum { RET_OK, RET_CANCEL }

    private TaskContext taskContext;
    private ViewContext viewContext;
    private AbstractBaseController<?> parentController;
    /**
     * Empty rather than null, so the getters work before properties are handed in.
     */
    private Map<String, Object> initProperties = new HashMap<>();
    private T dataObject;
    private FormModeEnum formMode = FormModeEnum.VM_NONE;
    private String name;
    private Parent contentPane;
    private Stage stage;
    /** The form's bundle: the one it was opened with, else its class's (null where it has none). */
    protected ResourceBundle bundle;
    private Consumer<FormReturnEnum> closeHandler;
    private final List<Runnable> onAfterInit = new ArrayList<>();
    private IFXEntity<?> fxEntity;
    private ValidMan validMan;
    /**
     * Starts NEW; setUp(), runAfterInit() and closed() move it on.
     */
    private final ReadOnlyObjectWrapper<LifeCycleStateEnum> lifeCycleState = new ReadOnlyObjectWrapper<>(this, "lifeCycleState", LifeCycleStateEnum.NEW);
    private final StringProperty title = new SimpleStringProperty(this, "title");
    /**
     * Cancel by default, so a window shut by its close box reports a cancel.
     */
    protected final ObjectProperty<FormReturnEnum> returnProperty = new SimpleObjectProperty<>(FormReturnEnum.RET_CANCEL);

    /** Sets the form up once its view is loaded and its contexts and data are handed in. */
    protected abstract void init() throws Exception;

    /**
     * Completes the form once it is set up and shown ({@link LifeCycleStateEnum#AFTER_INIT}): by
     * default the focus goes to the first control the user can change.
     */
    protected void afterInit() throws AppException {
        if (contentPane == null)
            return;
        // Every node of the view, the root included. The first focusable, enabled control wins,
        // unless it is a text control that cannot be edited. isVisible is the node's own flag
        // only.
        for (Node n : contentPane.lookupAll("*"))
            if (n instanceof javafx.scene.control.Control && n.isFocusTraversable() && !n.isDisabled() && n.isVisible()
                    && !(n instanceof javafx.scene.control.TextInputControl && !((javafx.scene.control.TextInputControl) n).isEditable())) {
                n.requestFocus();
                return;
            }
    }

    /** Called on OK; a form that returns false stays open. */
    protected boolean onOK() {
        return true;
    }

    /** Called once the window has closed, before the caller's callback. */
    protected void onCloseWindow() {
        // Requires a stage. Releases the stage's title from its binding, so the closed stage holds
        // no link to the form.
        stage.titleProperty().unbind();
    }

    /** Called right after {@link #onCloseWindow()}, once the form's own closing code has run. */
    void afterCloseWindow() {
    }

    /** Closes the form with OK when {@link #onOK()} agrees. */
    public void doOK() {
        // When onOK() says no, the form stays open and its result is unchanged.
        if (onOK())
            closeNow(FormReturnEnum.RET_OK);
    }

    public void doCancel() {
        closeNow(FormReturnEnum.RET_CANCEL);
    }

    /** Closes the form at once with the result given, asking nothing. */
    public void closeNow(FormReturnEnum ret) {
        // Set before closing: closed() hands the close handler whatever this holds when it runs.
        returnProperty.set(ret);
        // A form with no stage only gets its result.
        if (stage != null)
            stage.close();
    }

    /** Closes the form at once as cancelled. */
    public void closeNow() {
        closeNow(FormReturnEnum.RET_CANCEL);
    }

    /** The window has closed: by OK, by cancel or by its close box (a cancel). */
    void closed() {
        // The state is CLOSED before the form's own cleanup, and the caller's callback comes last
        // with the result.
        setLifeCycleState(LifeCycleStateEnum.CLOSED);
        onCloseWindow();
        afterCloseWindow();
        if (closeHandler != null)
            closeHandler.accept(returnProperty.get());
    }

    /** The entity the form's controls edit (null for a form without one). */
    @SuppressWarnings("unchecked")
    public <E> IFXEntity<E> getFXEntity() {
        return (IFXEntity<E>) fxEntity;
    }

    void setFXEntity(IFXEntity<?> fxEntity) {
        this.fxEntity = fxEntity;
    }

    /** The form's checks, made when first asked for. */
    public ValidMan getValidMan() {
        if (validMan == null)
            validMan = new ValidMan(this);
        return validMan;
    }

    boolean hasValidMan() {
        return validMan != null;
    }

    void dropValidMan() {
        validMan = null;
    }

    /**
     * The code of the subsystem the form belongs to (the bank's access code of its functions),
     * null for a form outside any; forms of a subsystem override it.
     */
    protected Integer getSSCODE() {
        return null;
    }

    /** Whether the form's mode lets nothing be changed: view or delete. */
    public boolean isReadOnlyMode() {
        // Only view and delete count; every other mode, VM_NONE included, allows changes.
        return formMode == FormModeEnum.VM_SHOW || formMode == FormModeEnum.VM_DEL;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return lifeCycleState.get();
    }

    public ReadOnlyObjectProperty<LifeCycleStateEnum> lifeCycleStateProperty() {
        return lifeCycleState.getReadOnlyProperty();
    }

    void setLifeCycleState(LifeCycleStateEnum state) {
        lifeCycleState.set(state);
    }

    /** Work put off until the form is set up: run right after {@link #afterInit()}. */
    public void addOnAfterInitRunnable(Runnable r) {
        onAfterInit.add(r);
    }

    /** Sets the form up once its view is loaded and its contexts and data are handed in. */
    void setUp() throws Exception {
        setLifeCycleState(LifeCycleStateEnum.INIT);
        init();
    }

    /** Completes the set-up: {@link #afterInit()}, then the work put off until now. */
    void runAfterInit() throws Exception {
        // AFTER_INIT while afterInit() runs and RUNTIME before the put-off work. If afterInit()
        // throws, the state stays AFTER_INIT and the work does not run.
        setLifeCycleState(LifeCycleStateEnum.AFTER_INIT);
        afterInit();
        setLifeCycleState(LifeCycleStateEnum.RUNTIME);
        // Run from a copy, then emptied, so each runnable runs once.
        for (Runnable r : new ArrayList<>(onAfterInit))
            r.run();
        onAfterInit.clear();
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
        // ru.x.FooController gives ru/x/res/Foo or ru/x/fxml/Foo.fxml. Only a trailing Controller
        // is dropped.
        return c.getPackageName().replace('.', '/') + "/" + folder + "/" + c.getSimpleName().replaceFirst("Controller$", "") + suffix;
    }

    /** The bundle of a class: {@code <package>/res/<Name>}, looked up as {@link #lookUp} says. */
    public static ResourceBundle getResourceBundle(Class<?> cls) {
        ResourceBundle b = lookUp(cls, c -> {
            try {
                return ResourceBundle.getBundle(resourceName(c, "res", ""), Locale.getDefault(), c.getClassLoader());
            } catch (MissingResourceException ex) {
                // Null lets the walk go on to the next class.
                return null;
            }
        });
        if (b == null)
            throw new MissingResourceException("no bundle for " + cls.getName(), cls.getName(), "");
        return new ViewBundle(b);
    }

    /**
     * A bundle as this program's class: FXMLLoader reads the bundle an {@code fx:include} names
     * through the class loader of the including view's bundle's class, which for a plain
     * properties bundle is none.
     */
    private static final class ViewBundle extends ResourceBundle {

        private final ResourceBundle bundle;

        ViewBundle(ResourceBundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected Object handleGetObject(String key) {
            // Returning null for a missing key makes getString throw MissingResourceException, as
            // a plain bundle does.
            return bundle.containsKey(key) ? bundle.getObject(key) : null;
        }

        @Override
        public Enumeration<String> getKeys() {
            return bundle.getKeys();
        }
    }

    /**
     * The view of a class as a class path resource name, {@code <package>/fxml/<Name>.fxml},
     * looked up as {@link #lookUp} says.
     */
    public static String getSceneFileName(Class<?> cls) {
        String name = lookUp(cls, c -> {
            String n = resourceName(c, "fxml", ".fxml");
            // The leading slash keeps the name from resolving against c's package; the name is
            // returned without it.
            return c.getResource("/" + n) != null ? n : null;
        });
        if (name == null)
            throw new MissingResourceException("no view for " + cls.getName(), cls.getName(), "");
        return name;
    }

    /** The bundle the form was opened with, else its class's. */
    public ResourceBundle getResourceBundle() {
        // The class's bundle is not stored, so it is looked up on each call. With none,
        // MissingResourceException is thrown.
        return bundle != null ? bundle : getResourceBundle(getClass());
    }

    public void setResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String getBundleString(String key) {
        return getResourceBundle().getString(key);
    }

    /** The bundle's string with its places filled with the arguments ({@link String#format}). */
    public String getBundleString(String key, Object... args) {
        // "Row %s of %s" with 3 and 10 gives "Row 3 of 10". A call with no arguments goes to the
        // one-argument method, and the text comes back unformatted.
        return String.format(getBundleString(key), args);
    }

    /**
     * Loads the rows of a class (its own select, else {@code sqlText}'s when given), restricted by
     * {@code filter}, ordered by {@code orderBy}; {@code queryTimeout} is the seconds the query may
     * run.
     */
    public <R> SQLDataSet<R> populateDataSet(Class<? extends R> rowClass, String sqlText, String filter, String orderBy, int queryTimeout)
            throws DataSetException {
        return populateDataSet(rowClass, sqlText, filter, orderBy, List.of(), queryTimeout);
    }

    /** The rows of a class by its own select, its {@code ?} bound to the parameters in order. */
    public <R> SQLDataSet<R> populateDataSet(Class<? extends R> rowClass, int queryTimeout, Object... params) throws DataSetException {
        // A null array binds nothing.
        return populateDataSet(rowClass, null, null, null, params == null ? List.of() : java.util.Arrays.asList(params), queryTimeout);
    }

    /** As {@link #populateDataSet(Class, String, String, String, int)}, the {@code ?} bound to the parameters in order. */
    @SuppressWarnings("unchecked")
    public <R> SQLDataSet<R> populateDataSet(Class<? extends R> rowClass, String sqlText, String filter, String orderBy, List<?> params,
            int queryTimeout) throws DataSetException {
        XXIDataSet<R> ds = new XXIDataSet<>(getTaskContext(), (Class<R>) rowClass);
        if (sqlText != null)
            ds.setSQL(sqlText);
        ds.setFilter(filter, true, true);
        for (int i = 0; i < params.size(); i++)
            ds.setParameter(i, params.get(i));
        ds.setOrderBy(orderBy);
        ds.setQueryTimeout(queryTimeout);
        ds.executeQuery();
        return ds;
    }

    /** Shows the error to the user (see {@link JInvErrorService}). */
    public void handleException(Throwable th) {
        JInvErrorService.handleException(this, th);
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

    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /** The form that opened this one, null for one opened otherwise. */
    public AbstractBaseController<?> getParentController() {
        return parentController;
    }

    void setParentController(AbstractBaseController<?> parentController) {
        this.parentController = parentController;
    }

    /** The properties the form was opened with (its own copy: the form may add to it). */
    public Map<String, Object> getInitProperties() {
        return initProperties;
    }

    void setInitProperties(Map<String, Object> initProperties) {
        // Copied, so the opener and the form do not see each other's later changes.
        this.initProperties = initProperties == null ? new HashMap<>() : new HashMap<>(initProperties);
    }

    /**
     * The property under the key, as the type the caller takes it; a key that is not a string
     * (an enum constant) is looked up by its name.
     */
    @SuppressWarnings("unchecked")
    public <V> V getInitParameter(Object key) {
        // A key is looked up by its toString(), which for an enum constant is its name unless the
        // enum overrides it.
        return (V) initProperties.get(key == null ? null : key.toString());
    }

    /** The property under the key, the default where there is none. */
    public Object getInitParameter(Object key, Object def) {
        Object v = getInitParameter(key);
        return v != null ? v : def;
    }

    /** The property under the key as the type given (see {@link #getInitParameter(Object)}); no type: as it is. */
    @SuppressWarnings("unchecked")
    public <V> V getInitParameter(Object key, Class<V> type) {
        Object v = getInitParameter(key);
        // No conversion: a value of another type throws ClassCastException.
        return type == null ? (V) v : type.cast(v);
    }

    /** The property under the key as the type given, the default where there is none. */
    public <V> V getInitParameter(Object key, V def, Class<V> type) {
        V v = getInitParameter(key, type);
        return v != null ? v : def;
    }

    public void setInitParameter(Object key, Object value) {
        // Keyed the same way as the getters, so a constant and its name reach one entry.
        initProperties.put(key == null ? null : key.toString(), value);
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
        // Null counts as VM_NONE.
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

    /** The first node of the view that the CSS selector finds, typed as the caller expects it. */
    @SuppressWarnings("unchecked")
    public <N extends Node> N lookupNode(String selector) {
        // Needs the view set. No match gives null; a node of another type throws
        // ClassCastException where the caller assigns it.
        return (N) contentPane.lookup(selector);
    }
}
