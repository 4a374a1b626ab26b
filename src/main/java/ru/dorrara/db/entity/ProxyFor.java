package ru.dorrara.db.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property that is not a column of its own but stands for one: its value is computed
 * from (or kept in) the column {@code columnName}, which SQL about the property uses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ProxyFor {
    // One column; ProxyColumns is the form for a property that stands for several.
    String columnName();
}
