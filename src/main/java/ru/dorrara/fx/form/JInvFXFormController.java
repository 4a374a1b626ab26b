package ru.dorrara.fx.form;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.db.expr.SQLExpressionException;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.valid.Validator;

/**
 * A form: a browser, an editor or a dialog, opened by {@link FXFormLauncher}.
 * <p>
 * Its set-up: the data object ({@link #configureDataObject()}), the entity its controls edit
 * ({@link #createFXEntity()}, by default the data object's properties), the controls of the view
 * (and the controller's control fields) whose property names name the entity's properties bound
 * to it both ways ({@link Binder}), then {@link #init()}, the standard buttons
 * ({@link #configStandartButtons()}), and once shown {@link #afterInit()}. OK checks an editing form
 * ({@code getValidMan().validateForm()}) before {@link #onOK()}; the entity's values reach the data
 * object by {@link IFXEntity#commit()}, which the form calls where it saves.
 */
public abstract class JInvFXFormController<T> extends AbstractBaseController<T> {

    /**
     * Null until setChoiceControl; doOK then ignores choice handling.
     */
    private JInvTable<?> choiceControl;

    /**
     * The data object the form works on: by default the one it was opened with. A form that
     * makes or completes its own overrides this.
     */
    protected T configureDataObject() throws Exception {
        return getDataObject();
    }

    /**
     * Which of the view's controls are bound to the entity: by default those that name a
     * property ({@link Controls#propertyName}), tables and buttons aside.
     */
    protected java.util.function.Predicate<Control> getBindingFilter() {
        // A CheckBox is a ButtonBase but holds a value, so it is bound; other buttons are not.
        return c -> !(c instanceof javafx.scene.control.TableView)
                && (!(c instanceof javafx.scene.control.ButtonBase) || c instanceof javafx.scene.control.CheckBox)
                && Controls.propertyName(c) != null;
    }

    /** Runs the named PL/SQL block of the file at the URL with the parameters (out values come back into them). */
    public ParamMap executeSQLExpression(java.net.URL url, String name, ParamMap params) throws SQLExpressionException {
        return params.exec(this, url, name);
    }

    /** The entity the form's controls edit: by default the data object's properties (none without one). */
    protected IFXEntity<?> createFXEntity() throws Exception {
        return getDataObject() == null ? null : new FXEntity<>(getDataObject());
    }

    /** Checks of the whole form run on OK (the controller is their value). */
    void addFormValidators(List<? extends Validator<?>> validators) {
        for (Validator<?> v : validators)
            getValidMan().addFormValidator(v);
    }

    /** By default the title is the bundle's {@code VIEW.TITLE} (else {@code EDIT.TITLE}) where it has one. */
    @Override protected void init() throws Exception {
        // Without a bundle the title stays as it is.
        if (bundle == null)
            return;
        if (bundle.containsKey("VIEW.TITLE"))
            setTitle(bundle.getString("VIEW.TITLE"));
        else if (bundle.containsKey("EDIT.TITLE"))
            setTitle(bundle.getString("EDIT.TITLE"));
    }

    /**
     * The data object comes first because createFXEntity reads it. Controls are bound before
     * super.setUp runs init, so init sees bound controls. Buttons are set up last, after init has
     * built the view.
     */
    @Override void setUp() throws Exception {
        setDataObject(configureDataObject());
        setFXEntity(createFXEntity());
        bindControls();
        super.setUp();
        // values init put straight into the base entity (a new document's defaults) are shown
        if (getFXEntity() instanceof FXEntity)
            ((FXEntity<?>) getFXEntity()).refreshFromBase();
        // controls the form made in init (radio groups and the like) join the entity too
        bindControls();
        configStandartButtons();
    }

    /** Binds the view's controls and the controller's control fields to the entity. */
    private void bindControls() {
        // A form with no entity (by default one without a data object) binds nothing.
        if (getFXEntity() == null)
            return;
        List<Object> controls = new ArrayList<>();
        java.util.function.Predicate<Control> filter = getBindingFilter();
        if (getContentPane() != null)
            controls.addAll(Controls.getControlList(getContentPane(), n -> n.getId() != null && filter.test((Control) n)));
        // the radio groups of the view's buttons (made in init, held by no field)
        if (getContentPane() != null)
            Controls.getNodeList(getContentPane(), n -> n instanceof ru.dorrara.fx.form.controls.JInvRadioButton).stream()
                    .map(n -> ((ru.dorrara.fx.form.controls.JInvRadioButton) n).getToggleGroup())
                    .filter(g -> g instanceof ru.dorrara.fx.form.controls.JInvRadioGroup && !controls.contains(g)).forEach(controls::add);
        // Only fields of the form's own classes, below JInvFXFormController, are read. Null fields
        // are skipped, and controls already found in the view are not added twice. ToggleGroups
        // skip the filter, as they are not Controls.
        for (Class<?> c = getClass(); c != JInvFXFormController.class && c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                if (!Control.class.isAssignableFrom(f.getType()) && !ToggleGroup.class.isAssignableFrom(f.getType()))
                    continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(this);
                    if (v != null && !controls.contains(v) && (!(v instanceof Control) || filter.test((Control) v)))
                        controls.add(v);
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    // a field the form does not let us read is not bound
                }
            }
        Binder.bind(getFXEntity(), controls, this);
    }

    /**
     * Sets up the standard buttons of the view's button bar: OK runs {@link #internalOK}, cancel
     * {@link #internalCancel}. In view mode OK is the only way out that is needed, so it closes
     * as OK without checks.
     */
    protected void configStandartButtons() {
        // Buttons that already have a handler (from FXML or the launcher's dialog bar) keep it.
        Button ok = getStandartButton(ButtonType.OK);
        Button cancel = getStandartButton(ButtonType.CANCEL);
        if (ok != null && ok.getOnAction() == null)
            ok.setOnAction(this::internalOK);
        if (cancel != null && cancel.getOnAction() == null)
            cancel.setOnAction(this::internalCancel);
    }

    /** The view's button of the type given (OK, cancel...), matched by its button data; null where there is none. */
    public Button getStandartButton(ButtonType type) {
        // Once shown the whole scene is searched, the launcher's bar included; before that only
        // the view is. The first match in look-up order wins: exact data, else any default button
        // for a default type, else any cancel button for a cancel type.
        Node root = getStage() != null && getStage().getScene() != null ? getStage().getScene().getRoot() : getContentPane();
        if (root == null)
            return null;
        ButtonData want = type.getButtonData();
        for (Node bar : root.lookupAll(".button-bar"))
            if (bar instanceof ButtonBar)
                for (Node n : ((ButtonBar) bar).getButtons())
                    if (n instanceof Button && ButtonBar.getButtonData(n) != null
                            && (ButtonBar.getButtonData(n) == want || (want.isDefaultButton() && ButtonBar.getButtonData(n).isDefaultButton())
                                    || (want.isCancelButton() && ButtonBar.getButtonData(n).isCancelButton())))
                        return (Button) n;
        return null;
    }

    /** The OK button: the form's checks, then {@link #onOK()}; a form that passes closes as OK. */
    @FXML
    protected void internalOK(ActionEvent event) {
        doOK();
    }

    /** The cancel button: the form closes as cancelled. */
    @FXML
    protected void internalCancel(ActionEvent event) {
        doCancel();
    }

    @Override public void doOK() {
        // In a choice with no row selected, OK does nothing and the form stays open.
        if (choiceControl != null && isChoiceMode()) {
            Object row = choiceControl.getSelectionModel().getSelectedItem();
            if (row == null)
                return;
            setChoice(row);
        }
        // A form being viewed or used for a choice closes without checks. Others are checked only
        // where they have checks or a required control.
        if (!isReadOnlyMode() && !isChoiceMode() && (hasValidMan() || hasRequiredControl()) && !getValidMan().validateForm())
            return;
        super.doOK();
    }

    /** Whether a control of the form is set to need a value (its checks then run on OK). */
    private boolean hasRequiredControl() {
        return getContentPane() != null && getContentPane().lookupAll("*").stream()
                .anyMatch(n -> n instanceof ru.dorrara.fx.form.controls.IValidatableControl && ((ru.dorrara.fx.form.controls.IValidatableControl) n).isRequired());
    }

    /**
     * By default OK writes the form's values into its data object and, for an entity of a table
     * opened to insert, edit or delete, stores it by its key and commits (the caller's callback
     * then puts it into its data set); where the database refuses, the user is told why and the
     * form stays open. Forms that save otherwise override this.
     */
    @SuppressWarnings("unchecked")
    @Override protected boolean onOK() {
        // Any other mode saves nothing and closes as OK.
        FormModeEnum mode = getFormMode();
        if (mode != FormModeEnum.VM_INS && mode != FormModeEnum.VM_EDIT && mode != FormModeEnum.VM_DEL)
            return true;
        T before = getDataObject();
        // Taken before commit writes the entity's values, so a refusal can put them back. Only
        // field references are kept: objects that commit changes in place stay changed.
        java.util.Map<Field, Object> saved = before != null && before.getClass().isAnnotationPresent(javax.persistence.Table.class)
                ? snapshotFields(before) : null;
        // A delete skips commit and removes the object as it was opened.
        if (mode != FormModeEnum.VM_DEL && getFXEntity() != null)
            getFXEntity().commit();
        T row = getDataObject();
        // An object without @Table gets the form's values but is not stored.
        if (row == null || !row.getClass().isAnnotationPresent(javax.persistence.Table.class))
            return true;
        try {
            ru.dorrara.meta.IEntityDao<T, ?> dao = ru.dorrara.meta.EntityMetadataFactory.getEntityMetaData((Class<T>) row.getClass()).getEntityDao(getTaskContext());
            if (mode == FormModeEnum.VM_INS)
                dao.insert(row);
            else if (mode == FormModeEnum.VM_EDIT)
                dao.update(row);
            else
                dao.delete(row);
            getTaskContext().commit();
            return true;
        } catch (RuntimeException ex) {
            getTaskContext().rollback();
            // the data object goes back to what it held before the form's values were written into it
            if (saved != null)
                restoreFields(before, saved);
            handleException(ex);
            return false;
        }
    }

    /** The values of the object's own fields (static and final ones aside). */
    private static java.util.Map<Field, Object> snapshotFields(Object o) {
        java.util.Map<Field, Object> values = new java.util.HashMap<>();
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static fields are not the object's state, and final fields are not written back.
                if (java.lang.reflect.Modifier.isStatic(m) || java.lang.reflect.Modifier.isFinal(m))
                    continue;
                try {
                    f.setAccessible(true);
                    values.put(f, f.get(o));
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    // a field that cannot be read is left as it is
                }
            }
        return values;
    }

    /** Puts the values taken by {@link #snapshotFields} back into the object. */
    private static void restoreFields(Object o, java.util.Map<Field, Object> values) {
        for (java.util.Map.Entry<Field, Object> e : values.entrySet())
            try {
                e.getKey().set(o, e.getValue());
            } catch (ReflectiveOperationException | RuntimeException ex) {
                // a field that cannot be written is left as it is
            }
    }

    @SuppressWarnings("unchecked")
    private void setChoice(Object row) {
        // Unchecked: a table row of another type than T fails only where the data object is used.
        setDataObject((T) row);
    }

    private boolean isChoiceMode() {
        return getFormMode() == FormModeEnum.VM_CHOICE || getFormMode() == FormModeEnum.VM_CHOICE_MARKED;
    }

    /**
     * The table the user chooses a row from when the form is opened for a choice: OK, Enter or
     * a double click on a row closes the form with the table's current row as its data object.
     */
    public void setChoiceControl(JInvTable<?> table) {
        choiceControl = table;
        table.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
            // A filter that consumes the event, so the table's own handling of Enter and double
            // clicks does not also run.
            if (isChoiceMode() && e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2 && table.isSelected()) {
                e.consume();
                doOK();
            }
        });
        table.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            if (isChoiceMode() && e.getCode() == KeyCode.ENTER && table.isSelected()) {
                e.consume();
                doOK();
            }
        });
    }

    /**
     * Frees what the form holds once it is closed. By default the form's checks are let go, so
     * that nothing reacts to them any more; the entity stays for the caller's callback, which
     * reads the values from it; forms that keep marks or the like in the database clear them here.
     */
    protected void closeResources() throws Exception {
        dropValidMan();
    }

    /** Takes the listener of {@link #listenToFocusOwner} off again; null without one. */
    private Runnable focusOwnerRelease;

    /**
     * Follows the focus owner of the form's window (else of the primary stage) with the listener
     * until the form is closed, so that a closed form no longer reacts to it.
     */
    protected void listenToFocusOwner(javafx.beans.value.ChangeListener<? super Node> listener) {
        // The form's window needs a scene. Only the last listener given is taken off at close.
        javafx.beans.property.ReadOnlyObjectProperty<Node> owner = getViewContext().getStageOrPrimaryStage().getScene().focusOwnerProperty();
        owner.addListener(listener);
        focusOwnerRelease = () -> owner.removeListener(listener);
    }

    /** Resources are closed after the form's {@link #onCloseWindow()} (and what it does after its super call) has run. */
    @Override void afterCloseWindow() {
        // The focus listener goes first, so nothing reacts while resources close. Errors in
        // closing are shown, not thrown.
        if (focusOwnerRelease != null)
            focusOwnerRelease.run();
        try {
            closeResources();
        } catch (Exception ex) {
            handleException(ex);
        }
    }
}
