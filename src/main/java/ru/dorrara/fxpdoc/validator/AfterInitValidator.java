/*
 * Delays a control's validation until its form finishes initialising. create() attaches a listener
 * to the owning controller's life-cycle state, and when the state becomes AFTER_INIT the listener
 * asks that controller's validation manager to validate the control.
 */
package ru.dorrara.fxpdoc.validator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;

import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.LifeCycleStateEnum;
import ru.dorrara.fx.form.controls.Controls;

/**
 * Валидация контрола на стадии AfterInit.
 */
public class AfterInitValidator implements ChangeListener<LifeCycleStateEnum> {
    final Control control;

    /**
     * Конструктор
     *
     * @param control - контрол, который валидируется
     */
    public AfterInitValidator(Control control) {
        this.control = control;
    }

    @Override
    public void changed(ObservableValue<? extends LifeCycleStateEnum> observable, LifeCycleStateEnum oldValue, LifeCycleStateEnum newValue) {
        // Other transitions are ignored. The listener is never removed, so each later entry into
        // AFTER_INIT validates the control again.
        if (newValue == LifeCycleStateEnum.AFTER_INIT) {
            Controls.getControllerFromControl(control).getValidMan().validateControl(control);
        }
    }

    /**
     * Создать AfterInitValidator для контрола
     *
     * @param control - контрол
     */
    public static void create(Control control) {
        // The controller is resolved from the control here to attach the listener, and again in
        // changed to reach the validation manager.
        AbstractBaseController<?> controller = Controls.getControllerFromControl(control);
        controller.lifeCycleStateProperty().addListener(new AfterInitValidator(control));
    }
}
