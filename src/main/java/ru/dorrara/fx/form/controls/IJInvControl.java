package ru.dorrara.fx.form.controls;

import javafx.scene.control.Tooltip;

import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.lov.AbstractLovBase;

/**
 * A control of a form: it names the data property it shows (its field name, by default the
 * property its id names: {@code NAME} or {@code TABLE$NAME}), knows its form's controller and
 * the data set adapter it is bound to, and may be read only.
 */
public interface IJInvControl {

    /** The property the control shows; set explicitly, else the one its id names. */
    String getFieldName();

    /**
     * Null restores the default: the property the control's id names.
     */
    void setFieldName(String fieldName);

    /** The adapter the control was bound to (of the row type the caller takes), null for an unbound one. */
    default <X> DSFXAdapter<X> getDataSetAdapter() {
        return Controls.getDsAdapterFromControl(this);
    }

    /** The controller of the form that shows the control, null outside a form. */
    default JInvFXFormController<?> getController() {
        return Controls.getControllerFromControl(this);
    }

    /** The choice list the control's value is picked from; none for a control without one. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    default <L extends AbstractLovBase> L getLOV() {
        // The cast to L is unchecked here, so a list of another type fails only where the caller
        // uses the result as L.
        return (L) Controls.getProperty(this, AbstractLovBase.class);
    }

    void setReadOnly(boolean readOnly);

    boolean isReadOnly();

    /** The control's tooltip shows the text; none for no text (a menu item has no tooltip). */
    default void setToolTipText(String text) {
        // Only a Control carries a tooltip, so for anything else, such as a menu item, the call
        // does nothing. An empty text removes the tooltip rather than showing a blank one.
        if (this instanceof javafx.scene.control.Control)
            ((javafx.scene.control.Control) this).setTooltip(text == null || text.isEmpty() ? null : new Tooltip(text));
    }
}
