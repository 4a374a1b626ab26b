package ru.dorrara.fx.form.controls;

/**
 * A control that shows the state of its value (none, a value, an error) by its look.
 */
public interface IStateControl {

    /** The states a value is shown in. */
    enum State {
        NULL, VALUE, ERROR;

        /** The style class a control carries in this state. */
        public String getStyleClass() {
            // The prefix and the lower-cased name: ERROR gives "state-error".
            return "state-" + name().toLowerCase();
        }
    }

    void set(State state);
}
