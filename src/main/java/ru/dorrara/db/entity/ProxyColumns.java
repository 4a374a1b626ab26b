package ru.dorrara.db.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property that stands for columns of the table (by their names): SQL about the
 * property uses those columns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ProxyColumns {
    // Column names of the table, used in SQL in place of the property; order as given.
    String[] columnNames();
}
