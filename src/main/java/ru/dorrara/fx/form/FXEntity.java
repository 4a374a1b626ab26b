package ru.dorrara.fx.form;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.utils.Pair;

/**
 * The bean properties (getter, and setter where there is one) of an object as JavaFX
 * properties. A property takes the object's value when first asked for; a commit writes the
 * values that differ back through the setters, converted to their types.
 */
public class FXEntity<T> implements IFXEntity<T> {

    /** A getter and its setter (null: read only). */
    private static final class Accessor {
        final String name;
        final Method getter;
        final Method setter;

        Accessor(String name, Method getter, Method setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
        }
    }

    private final T baseEntity;
    private final Map<String, Accessor> accessors = new LinkedHashMap<>();
    private final Map<String, SimpleObjectProperty<Object>> properties = new LinkedHashMap<>();
    /** The base entity's value each property was made with (or last took from it). */
    private final Map<String, Object> readValues = new HashMap<>();
    private final List<IFXEntityListener<?>> listeners = new ArrayList<>();
    private Map<String, Pair<Object, Object>> lastChangeMap = Collections.emptyMap();

    public FXEntity(T baseEntity) {
        this.baseEntity = Objects.requireNonNull(baseEntity, "base entity");
        for (Method g : baseEntity.getClass().getMethods()) {
            // Only public instance getters without parameters are taken. Object's getClass is left
            // out.
            if (g.getParameterCount() != 0 || Modifier.isStatic(g.getModifiers()) || g.getDeclaringClass() == Object.class)
                continue;
            // getName gives "Name". isActive gives "Active" only for boolean or Boolean results. A
            // bare "get" or "is" gives "" and is skipped.
            String n = g.getName().startsWith("get") ? g.getName().substring(3)
                    : g.getName().startsWith("is") && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class) ? g.getName().substring(2) : "";
            if (n.isEmpty())
                continue;
            Method s;
            try {
                // The setter must take exactly the getter's return type. Otherwise the property is
                // read only.
                s = baseEntity.getClass().getMethod("set" + n, g.getReturnType());
            } catch (NoSuchMethodException ex) {
                s = null;
            }
            // Names are matched ignoring case: getUrl and getURL both give "URL", and only the
            // first one found is kept.
            accessors.putIfAbsent(n.toUpperCase(), new Accessor(n, g, s));
        }
    }

    @Override public T getBaseEntity() {
        return baseEntity;
    }

    @Override public boolean hasProperty(String name) {
        return name != null && accessors.containsKey(name.toUpperCase());
    }

    @SuppressWarnings("unchecked")
    @Override public <V> Property<V> getProperty(String name) {
        Accessor a = accessor(name);
        // The base value is read when the property is first asked for, not when the entity is
        // made.
        return (Property<V>) (Property<?>) properties.computeIfAbsent(a.name.toUpperCase(), k -> {
            Object v = read(a);
            readValues.put(k, v);
            return new SimpleObjectProperty<>(this, a.name, v);
        });
    }

    /**
     * The properties nobody changed through this entity take the values the base entity holds
     * now: a form that sets its base entity's fields directly while it is set up (defaults of a
     * new document) shows them.
     */
    public void refreshFromBase() {
        for (Map.Entry<String, SimpleObjectProperty<Object>> e : properties.entrySet()) {
            Object base = read(accessors.get(e.getKey()));
            // A property changes only where it still holds the value it was made with and the base
            // now differs. For example, made with null and the base since set to "RUB", it takes
            // "RUB".
            if (Objects.equals(e.getValue().get(), readValues.get(e.getKey())) && !Objects.equals(base, e.getValue().get())) {
                readValues.put(e.getKey(), base);
                e.getValue().set(base);
            }
        }
    }

    @Override public Object getValue(String name) {
        return getProperty(name).getValue();
    }

    /**
     * An unknown name throws IllegalArgumentException here, from getProperty.
     */
    @Override public void setValue(String name, Object value) {
        Object v = value;
        try {
            Class<?> type = accessor(name).getter.getReturnType();
            // a check box's state kept in a flag of the bank's kind
            v = value instanceof Boolean && type == String.class ? ((Boolean) value ? "Y" : "N") : EntitySelectBuilder.convert(value, box(type));
        } catch (RuntimeException ex) {
            // not convertible (a text being typed): kept as it is, converted on commit
        }
        getProperty(name).setValue(v);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override public Map<String, Pair<Object, Object>> commit() {
        Map<String, Pair<Object, Object>> changes = new LinkedHashMap<>();
        for (Map.Entry<String, SimpleObjectProperty<Object>> e : properties.entrySet()) {
            Accessor a = accessors.get(e.getKey());
            // Compared with what the base holds now, not with what the property was made with.
            // Properties without a setter are never written or reported.
            Object old = read(a);
            Object now = e.getValue().get();
            if (a.setter == null || Objects.equals(old, now))
                continue;
            // A value kept unconverted by setValue and still not convertible throws here. The
            // properties before it have been written by then.
            Object v = EntitySelectBuilder.convert(now, box(a.getter.getReturnType()));
            try {
                a.setter.invoke(baseEntity, v);
            } catch (ReflectiveOperationException ex) {
                // Once the commit fails, listeners are not told and the last change map stays as
                // it was.
                throw new IllegalStateException(a.name + ": " + ex.getMessage(), ex);
            }
            // Each change pairs the base's old value with the converted value written.
            changes.put(a.name, new Pair<>(old, v));
        }
        lastChangeMap = Collections.unmodifiableMap(changes);
        // Iterates a copy so a listener may add or remove listeners while being told.
        for (IFXEntityListener l : new ArrayList<>(listeners))
            l.onCommit(this, lastChangeMap);
        return changes;
    }

    @Override public Map<String, Pair<Object, Object>> getLastChangeMap() {
        return lastChangeMap;
    }

    @Override public void addListener(IFXEntityListener<?> listener) {
        listeners.add(listener);
    }

    @Override public void removeListener(IFXEntityListener<?> listener) {
        listeners.remove(listener);
    }

    private Accessor accessor(String name) {
        Accessor a = name == null ? null : accessors.get(name.toUpperCase());
        if (a == null)
            throw new IllegalArgumentException(baseEntity.getClass().getName() + " has no property " + name);
        return a;
    }

    private Object read(Accessor a) {
        try {
            return a.getter.invoke(baseEntity);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(a.name + ": " + ex.getMessage(), ex);
        }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive())
            return c;
        // Only long, int, boolean and double are boxed. Other primitive types are passed on as
        // they are.
        return c == long.class ? Long.class : c == int.class ? Integer.class : c == boolean.class ? Boolean.class
                : c == double.class ? Double.class : c;
    }
}
