package ru.dorrara.fx.form.controls;

import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Control;

/**
 * A control whose value the form's validation checks: whether a value is required, and a check
 * of its own that may accept an empty required control.
 */
public interface IValidatableControl extends IJInvControl {

    /** Whether a value is required: as the data model says, or set by the form. */
    enum RequiredStateEnum { MODEL, REQUIRED, NOT_REQUIRED }

    ObjectProperty<RequiredStateEnum> requiredStateProperty();

    default RequiredStateEnum getRequiredState() {
        return requiredStateProperty().get();
    }

    default void setRequired(boolean required) {
        // Once called, the state leaves MODEL: false gives NOT_REQUIRED, not back to MODEL.
        requiredStateProperty().set(required ? RequiredStateEnum.REQUIRED : RequiredStateEnum.NOT_REQUIRED);
    }

    /** Required by the form's own setting (a MODEL control is required as its model says: see the form's validation). */
    default boolean isRequired() {
        return requiredStateProperty().get() == RequiredStateEnum.REQUIRED;
    }

    /** Decides in place of the required check whether the control is fine as it is (true: fine). */
    Function<Control, Boolean> getCustomReqValidator();

    void setCustomReqValidator(Function<Control, Boolean> validator);

    /**
     * Whether the control meets its required setting: not required, holding a value, or accepted
     * by its own check.
     */
    default boolean checkRequired() {
        // A control holding a value passes at once; the custom check is asked only for an empty
        // required control.
        if (!isRequired() || Controls.getValue(this) != null)
            return true;
        // Without a check, an empty required control fails, and a check returning null counts as
        // false. The cast means the implementing class must be a Control.
        return getCustomReqValidator() != null && Boolean.TRUE.equals(getCustomReqValidator().apply((Control) this));
    }
}
