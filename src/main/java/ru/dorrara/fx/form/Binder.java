package ru.dorrara.fx.form;

import java.util.Collection;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Toggle;

import ru.dorrara.fx.form.controls.Controls;

/**
 * Binds a form's controls to the properties of its entity both ways: each control whose property
 * name ({@link Controls#propertyName}) names a property of the entity shows its value, and what
 * the user puts in the control goes into the property. In a mode where nothing may be changed
 * (view, delete, choice) the controls are made read only.
 */
public final class Binder {

    /**
     * Key in the control's properties map naming the entity it is bound to.
     */
    private static final String BOUND = "JInv.boundEntity";

    private Binder() {
    }

    /** Binds the controls (those that name no property of the entity, or hold no value, are left alone). */
    public static void bind(IFXEntity<?> entity, Collection<?> controls, AbstractBaseController<?> controller) {
        for (Object c : controls) {
            if (c == null)
                continue;
            String name = Controls.propertyName(c);
            // A control already bound to this same entity is skipped, so its listeners are not
            // added twice.
            if (name == null || !entity.hasProperty(name) || isBound(c, entity))
                continue;
            // Only controls actually bound are disabled in read-only mode.
            if (bind(entity, name, c) && controller != null && controller.isReadOnlyMode())
                Controls.disableControl(c);
        }
    }

    /** Marks the control as bound to the entity; true where it was already. */
    private static boolean isBound(Object control, IFXEntity<?> entity) {
        // Only nodes and toggle groups can carry the mark. Other controls are bound again on every
        // call.
        java.util.Map<Object, Object> p = control instanceof javafx.scene.Node ? ((javafx.scene.Node) control).getProperties()
                : control instanceof javafx.scene.control.ToggleGroup ? ((javafx.scene.control.ToggleGroup) control).getProperties() : null;
        if (p == null)
            return false;
        // put returns the previous mark. A control bound to another entity is re-marked and bound
        // again.
        return p.put(BOUND, entity) == entity;
    }

    /** Binds the control both ways; false where it holds no value to bind. */
    private static boolean bind(IFXEntity<?> entity, String name, Object control) {
        javafx.beans.property.Property<Object> p = entity.getProperty(name);
        // Shared by both listeners. Without it, a change written from the control to the property
        // would be echoed back to the control, and the reverse.
        boolean[] busy = { true };
        try {
            // A control that rejects the value with one of these exceptions is left unbound and
            // stays enabled.
            Controls.setValue(control, p.getValue());
        } catch (IllegalArgumentException | ClassCastException ex) {
            // a control that holds no value of this kind (a table, a button) is not bound
            return false;
        } finally {
            busy[0] = false;
        }
        ObservableValue<?> cv = valueOf(control);
        // With nothing to observe, the binding runs one way only, from property to control.
        if (cv != null)
            cv.addListener((o, was, is) -> {
                if (busy[0])
                    return;
                busy[0] = true;
                try {
                    entity.setValue(name, Controls.getValue(control));
                } finally {
                    busy[0] = false;
                }
            });
        p.addListener((o, was, is) -> {
            if (busy[0])
                return;
            busy[0] = true;
            try {
                Controls.setValue(control, is);
            } finally {
                busy[0] = false;
            }
        });
        return true;
    }

    /** What tells of a change of the control's value: its value property, else its text or selection; null for none. */
    private static ObservableValue<?> valueOf(Object c) {
        try {
            // Any control with a public valueProperty (combo box, date picker, spinner) is
            // observed through it.
            Object p = c.getClass().getMethod("valueProperty").invoke(c);
            if (p instanceof ObservableValue)
                return (ObservableValue<?>) p;
        } catch (ReflectiveOperationException ex) {
            // no value property: the control's text or selection is its value
        }
        if (c instanceof TextInputControl)
            return ((TextInputControl) c).textProperty();
        // CheckBox and Toggle are checked before Labeled. Otherwise a check box or toggle button
        // would be bound by its text instead of its selection.
        if (c instanceof CheckBox)
            return ((CheckBox) c).selectedProperty();
        if (c instanceof Toggle)
            return ((Toggle) c).selectedProperty();
        if (c instanceof Labeled)
            return ((Labeled) c).textProperty();
        return null;
    }
}
