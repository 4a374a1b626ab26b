package ru.dorrara.fx.form.action.decorator;

import javafx.scene.control.Control;

import ru.dorrara.fx.form.controls.IStateControl;

/**
 * Shows the state of a value field's value (none, a value, an error) on the field: its style
 * class for the state, and an error in red.
 */
public class ValueFieldDecorator implements IStateControl {

    private final Control bean;

    public ValueFieldDecorator(Control bean) {
        this.bean = bean;
    }

    /** The field decorated. */
    public Control getBean() {
        return bean;
    }

    /**
     * Every state's class is removed first, so exactly one stays on the field. The inline style is
     * replaced each time, dropping any other style set inline on the field.
     */
    @Override public void set(State state) {
        for (State s : State.values())
            bean.getStyleClass().remove(s.getStyleClass());
        bean.getStyleClass().add(state.getStyleClass());
        bean.setStyle(state == State.ERROR ? "-fx-text-fill: red;" : "");
    }
}
