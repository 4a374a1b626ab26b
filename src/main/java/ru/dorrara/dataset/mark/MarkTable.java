package ru.dorrara.dataset.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table whose key columns the marks of an entity stand for, where it is not the entity's
 * {@code @Table}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MarkTable {
    /**
     * MarkDescriptor gives null when the annotation is absent.
     */
    String name();
}
