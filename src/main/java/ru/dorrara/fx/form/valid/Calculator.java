package ru.dorrara.fx.form.valid;

import javafx.scene.control.Control;

/**
 * Recomputes what depends on a control's value once the value has changed and passed its checks.
 */
@FunctionalInterface
public interface Calculator<T> {

    /** The control's new value, and the control (null where the value doesn't come from one). */
    void calculate(T value, Control control);

    /** Whether {@link ValidMan#runCalculators()}, run as the form opens, runs this calculator. */
    default boolean runOnStartForm() {
        // By default, a calculator runs as the form opens.
        return true;
    }

    /** Recomputes without a particular value or control. */
    default void calculate() {
        // The value and the control are both null, so an implementation must accept nulls.
        calculate(null, null);
    }
}
