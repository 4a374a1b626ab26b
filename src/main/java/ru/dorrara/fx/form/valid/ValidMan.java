package ru.dorrara.fx.form.valid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Toggle;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;
import ru.dorrara.fx.form.controls.IValidatableControl;

/**
 * The checks of a form. Validators bound to a control check its value; calculators bound to it
 * recompute what depends on it once the value has passed. A value the user changes in a text
 * field is checked when the field loses focus, a change of another control (a check box, a list,
 * a date) at once; a value set while the form is being set up, or set by the program into a text
 * field, waits for a check (see {@link Controls#isControlValueChanged}). Before the form is saved
 * ({@link #validateForm()}) every control whose value waits is checked, the required controls
 * must hold a value, and the form's own validators run with the controller as their value.
 */
public class ValidMan {

    private final AbstractBaseController<?> controller;
    private final Map<Control, List<Validator<Object>>> validators = new LinkedHashMap<>();
    private final Map<Calculator<Object>, List<Control>> calculators = new LinkedHashMap<>();
    private final List<Validator<Object>> formValidators = new ArrayList<>();
    private final Set<Control> required = new LinkedHashSet<>();
    /**
     * Each control gets its listeners only once, however many validators or calculators are bound
     * to it.
     */
    private final Set<Control> watched = new HashSet<>();
    /**
     * These are the controls being checked now. A validator or calculator that changes its own
     * control's value fires the listener, and the nested check then returns true at once instead
     * of recursing.
     */
    private final Set<Control> checking = new HashSet<>();

    public ValidMan(AbstractBaseController<?> controller) {
        this.controller = controller;
    }

    /** Binds the validator to each of the controls. */
    public <T> void bindControls2Validator(Validator<T> validator, Control... controls) {
        for (Control c : controls)
            bindValidators2Control(c, validator);
    }

    /** Binds the validators to the control, after those it has; its value then waits for a check. */
    @SuppressWarnings("unchecked")
    public void bindValidators2Control(Control control, Validator<?>... list) {
        // Insertion order is kept, so validateForm checks controls in the order they were first
        // bound.
        List<Validator<Object>> l = validators.computeIfAbsent(control, c -> new ArrayList<>());
        for (Validator<?> v : list)
            l.add((Validator<Object>) v);
        watch(control);
        // A control just bound waits for a check, so validateForm checks it even if it was never
        // edited.
        Controls.setControlValueChanged(control, true);
    }

    /** Binds the calculator to the controls: a change of any of them that passes its checks runs it. */
    @SuppressWarnings("unchecked")
    public <T> void bindControls2Calculator(Calculator<T> calculator, Control... controls) {
        // Binding the same calculator again adds controls to its list; it still runs once for each
        // check of a control.
        calculators.computeIfAbsent((Calculator<Object>) calculator, c -> new ArrayList<>()).addAll(Arrays.asList(controls));
        for (Control c : controls)
            watch(c);
    }

    /** A check of the whole form, run before it is saved with the controller as its value. */
    @SuppressWarnings("unchecked")
    public void addFormValidator(Validator<?> validator) {
        formValidators.add((Validator<Object>) validator);
    }

    /** The control must hold a value when the form is saved. */
    public void addRequiredControl(Control control) {
        // A validatable control is also told, so it can show that it is required.
        if (control instanceof IValidatableControl)
            ((IValidatableControl) control).setRequired(true);
        required.add(control);
    }

    /** Marks the control as checked and found valid, or as waiting for a check again. */
    public void setControlValidated(Control control, boolean validated) {
        Controls.setControlValidated(control, validated);
        if (!validated)
            Controls.setControlValueChanged(control, true);
    }

    /** Marks the control's value as waiting for a check, or not. */
    public static void setControlValueChanged(Control control, boolean changed) {
        Controls.setControlValueChanged(control, changed);
    }

    /**
     * Runs the control's validators on its value; the first refusal is shown to the user and
     * marks the control invalid. When all pass, the calculators bound to the control run.
     *
     * @return whether the value passed
     */
    public boolean validateControl(Control control) {
        if (!checking.add(control))
            return true;
        try {
            // The waiting flag is cleared before the validators run. A change made during the
            // check, such as one from a calculator, sets it again.
            Controls.setControlValueChanged(control, false);
            Object value = Controls.getValue(control);
            for (Validator<Object> v : validators.getOrDefault(control, List.of())) {
                Validator.Result r = v.validate(value);
                // A null result means the value passed this validator.
                if (r != null) {
                    Controls.setControlValidated(control, false);
                    report(r, control);
                    return false;
                }
            }
            Controls.setControlValidated(control, true);
            // The entries are copied, so a calculator that binds another calculator does not break
            // the iteration.
            for (Map.Entry<Calculator<Object>, List<Control>> e : new ArrayList<>(calculators.entrySet()))
                if (e.getValue().contains(control))
                    calculate(e.getKey(), control);
            return true;
        } finally {
            checking.remove(control);
        }
    }

    /** Runs every calculator that runs as the form opens once, on the value of the first control it is bound to. */
    public void runCalculators() {
        // A calculator bound to no controls runs with a null value and control.
        for (Map.Entry<Calculator<Object>, List<Control>> e : new ArrayList<>(calculators.entrySet()))
            if (e.getKey().runOnStartForm())
                calculate(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
    }

    /**
     * The checks before the form is saved: the controls whose value waits for a check or was
     * refused, then the required controls, then the form's validators. The first failure is
     * shown to the user (its control gets the focus).
     *
     * @return whether the form may be saved
     */
    public boolean validateForm() {
        // The keys are copied because calculators run by validateControl may bind further
        // validators.
        for (Control c : new ArrayList<>(validators.keySet()))
            if ((Controls.isControlValueChanged(c) || !Controls.isControlValidated(c)) && !validateControl(c)) {
                c.requestFocus();
                return false;
            }
        // Explicitly required controls come first, in the order added, then every validatable
        // control of the content pane. The set drops duplicates.
        Set<Node> candidates = new LinkedHashSet<>(required);
        if (controller.getContentPane() != null)
            candidates.addAll(Controls.getControlList(controller.getContentPane(), n -> n instanceof IValidatableControl));
        for (Node n : candidates)
            if (isRequired(n) && !n.isDisabled() && n.isVisible() && !hasValue(n)) {
                Alerts.error(controller, String.format(bundle().getString("REQUIRED"), nameOf(n)));
                n.requestFocus();
                return false;
            }
        for (Validator<Object> v : formValidators) {
            // Form validators receive the controller as their value.
            Validator.Result r = v.validate(controller);
            if (r != null) {
                report(r, null);
                return false;
            }
        }
        return true;
    }

    /** Whether a value is required in the control: as it is set, or (MODEL) as the edited entity's column says. */
    private boolean isRequired(Node n) {
        if (!(n instanceof IValidatableControl))
            return required.contains(n);
        IValidatableControl c = (IValidatableControl) n;
        // A read-only control is never required, even when marked REQUIRED.
        if (c.isReadOnly())
            return false;
        // A null required state counts as MODEL.
        switch (c.getRequiredState() == null ? IValidatableControl.RequiredStateEnum.MODEL : c.getRequiredState()) {
            case REQUIRED:
                return true;
            case NOT_REQUIRED:
                return false;
            default:
                return required.contains(n) || modelRequires(c);
        }
    }

    /** An entity editor's control whose property is a NOT NULL column (the id aside, which the database fills). */
    private boolean modelRequires(IValidatableControl c) {
        Object row = controller.getDataObject();
        if (!(controller instanceof JInvFXEntityController) || row == null || c.getFieldName() == null)
            return false;
        EntitySelectBuilder.Property p = EntitySelectBuilder.properties(row.getClass()).get(c.getFieldName().toUpperCase());
        // A property is required only when it exists, is not the id, and its column is declared
        // not nullable.
        return p != null && !p.isId() && !p.getColumn().nullable();
    }

    /** Holds a value, or its own check accepts it empty. */
    private static boolean hasValue(Node n) {
        if (Controls.getValue(n) != null)
            return true;
        // A control whose own required check returns TRUE counts as holding a value even when its
        // value is null.
        return n instanceof IValidatableControl && ((IValidatableControl) n).getCustomReqValidator() != null
                && Boolean.TRUE.equals(((IValidatableControl) n).getCustomReqValidator().apply((Control) n));
    }

    /** Runs the calculator; an error it raises is shown to the user. */
    private void calculate(Calculator<Object> calculator, Control control) {
        try {
            calculator.calculate(control == null ? null : Controls.getValue(control), control);
        } catch (RuntimeException ex) {
            controller.handleException(ex);
        }
    }

    /** Shows why a value was refused. */
    private void report(Validator.Result r, Control control) {
        String msg = r.getMessage();
        // A refusal without a message gets the generic NOT_VALID text, naming the control or, for
        // a form validator, the form.
        if (msg == null)
            msg = String.format(bundle().getString("NOT_VALID"), control == null ? controller.getName() : nameOf(control));
        Alerts.error(controller, msg);
    }

    /** Follows the control's value: a change waits for a check, and is checked as the class says. */
    private void watch(Control c) {
        if (!watched.add(c))
            return;
        valueOf(c).addListener((o, was, is) -> {
            // Any change, even during setup, marks the control as waiting, so validateForm catches
            // it later.
            Controls.setControlValueChanged(c, true);
            // Text fields are not checked on each keystroke but when they lose focus. Other
            // controls are checked at once, but only while the form is in use.
            if (!(c instanceof TextInputControl) && isRuntime())
                validateControl(c);
        });
        if (c instanceof TextInputControl)
            c.focusedProperty().addListener((o, was, is) -> {
                // Leaving a field without changing it does not check it again.
                if (!is && Controls.isControlValueChanged(c) && isRuntime())
                    validateControl(c);
            });
    }

    /** The user works with the form (its setting up is over). */
    private boolean isRuntime() {
        return controller.getLifeCycleState() == LifeCycleStateEnum.RUNTIME;
    }

    /** The observable value of a control: its value property, else its text, else its selection. */
    private static ObservableValue<?> valueOf(Control c) {
        try {
            // getMethod finds only public methods. A valueProperty that is not observable falls
            // through to the cases below.
            Object p = c.getClass().getMethod("valueProperty").invoke(c);
            if (p instanceof ObservableValue)
                return (ObservableValue<?>) p;
        } catch (ReflectiveOperationException ex) {
            // no value property: the control's text or selection is its value
        }
        if (c instanceof TextInputControl)
            return ((TextInputControl) c).textProperty();
        if (c instanceof CheckBox)
            return ((CheckBox) c).selectedProperty();
        if (c instanceof Toggle)
            return ((Toggle) c).selectedProperty();
        // A control with no value to follow fails here, when it is first bound.
        throw new IllegalArgumentException("no value in " + c);
    }

    /** The name the user knows a control by: its label's text, else its id. */
    private static String nameOf(Node n) {
        // The accessible text is taken as the label's text; without it the id names the control.
        return n.getAccessibleText() != null ? n.getAccessibleText() : n.getId();
    }

    private static java.util.ResourceBundle bundle() {
        return AbstractBaseController.getResourceBundle(ValidMan.class);
    }
}
