package ru.dorrara.fx.form.lov;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import ru.dorrara.fx.form.ViewContext;

/**
 * A button that opens a choice list (as F9 in a field does); the value chosen with it is the
 * button's value. What is bound to the list follows the choice.
 */
public class JInvLOVButton extends Button {

    private final ObjectProperty<ILov<?>> lov = new SimpleObjectProperty<>(this, "lov");
    private final ObjectProperty<Object> value = new SimpleObjectProperty<>(this, "value");

    public JInvLOVButton() {
        super("...");
        // Tab skips the button; focus stays in the fields.
        setFocusTraversable(false);
        setOnAction(e -> showLOV());
    }

    public ObjectProperty<ILov<?>> lovProperty() {
        return lov;
    }

    public ILov<?> getLOV() {
        return lov.get();
    }

    public void setLOV(ILov<?> l) {
        lov.set(l);
    }

    /** The value last chosen with the button. */
    public ObjectProperty<Object> valueProperty() {
        return value;
    }

    /** Opens the list; false where there is none or the button is disabled. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean showLOV() {
        ILov l = lov.get();
        if (l == null || isDisabled())
            return false;
        // A button outside a scene opens the list without an owner window.
        ViewContext vc = new ViewContext(getScene() == null ? null : (Stage) getScene().getWindow());
        // The text is empty, so the list opens with all its rows.
        l.showChoiceList(vc, "", (ok, chosen) -> {
            // The value changes only when a row was chosen; a null flag counts as not chosen.
            if (Boolean.TRUE.equals(ok))
                value.set(((ILov<?>) chosen).getValue());
        });
        return true;
    }
}
