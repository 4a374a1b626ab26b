package ru.dorrara.fx.form;

import java.util.Map;

import javafx.beans.property.Property;

import ru.dorrara.utils.Pair;

/**
 * The values of an object's properties as JavaFX properties a form's controls are bound to. The
 * object itself (the base entity) is changed only by {@link #commit()}. Property names are
 * matched whatever their case.
 */
public interface IFXEntity<T> {

    /** Told of each commit, with the properties it changed (name: old value, new value). */
    @FunctionalInterface
    interface IFXEntityListener<T> {
        /**
         * The map's keys are property names; each value is the pair (old value, new value).
         */
        void onCommit(IFXEntity<T> fxEntity, Map<String, Pair<Object, Object>> changeMap);
    }

    /** The object whose values these are. */
    T getBaseEntity();

    /** Whether the object has a property of that name. */
    boolean hasProperty(String name);

    /** The property of that name; an unknown name is an error. */
    <V> Property<V> getProperty(String name);

    /**
     * The current value of the property, which may differ from the base entity's until commit.
     */
    Object getValue(String name);

    /** Sets the property's value, converted to the property's type where it can be. */
    void setValue(String name, Object value);

    /**
     * Writes the values that differ from the object's into it and tells the listeners.
     *
     * @return the properties changed: name to (old value, new value)
     */
    Map<String, Pair<Object, Object>> commit();

    /** What the last commit changed (empty before any). */
    Map<String, Pair<Object, Object>> getLastChangeMap();

    /**
     * The listener is told of each commit from now on.
     */
    void addListener(IFXEntityListener<?> listener);

    void removeListener(IFXEntityListener<?> listener);
}
