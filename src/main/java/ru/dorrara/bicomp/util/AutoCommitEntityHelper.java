package ru.dorrara.bicomp.util;

import ru.dorrara.fx.form.IFXEntity;

/**
 * Puts what the user enters into the data object at once: each property added commits the
 * entity whenever its value changes.
 */
public class AutoCommitEntityHelper {

    private final IFXEntity<?> entity;

    public AutoCommitEntityHelper(IFXEntity<?> entity) {
        this.entity = entity;
    }

    /** Commits the entity whenever the property (by name) changes; a property the entity lacks is left alone. */
    public void addProperty(String name) {
        // Each call adds one more listener, so a name added twice commits twice per change.
        if (entity.hasProperty(name))
            entity.getProperty(name).addListener((o, was, now) -> entity.commit());
    }
}
