package ru.dorrara.fx.form;

/**
 * Where a form is in its life: made, being set up ({@code init}), being completed once set up
 * ({@code afterInit}), in use, closed. Calculators and checks that must not react to values the
 * form sets while it is set up ask for {@link #RUNTIME}.
 */
public enum LifeCycleStateEnum {
    /**
     * Declared in the order a form lives through them.
     */
    NEW, INIT, AFTER_INIT, RUNTIME, CLOSED
}
