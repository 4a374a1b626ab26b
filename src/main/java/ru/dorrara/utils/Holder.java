package ru.dorrara.utils;

/**
 * A value set later, for lambdas that must hand a result out.
 */
public class Holder<T> {

    private T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /** Whether a value (not null) has been set. */
    public boolean isPresent() {
        // A held null counts as absent, so set(null) leaves nothing present.
        return value != null;
    }
}
