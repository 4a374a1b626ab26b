package ru.dorrara.dataset.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The columns of an entity's table that its mark ids come from, in the order of the ids.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MarkColumns {
    /**
     * Order matters: the first column gives the first mark id, the second the second.
     */
    String[] columns();
}
