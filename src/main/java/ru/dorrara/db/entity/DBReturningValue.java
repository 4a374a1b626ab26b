package ru.dorrara.db.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity property whose value the database fills (a ROWID, a key taken from a
 * sequence): after an insert ({@code insert}) or an update ({@code update}) it is read back into
 * the entity. A bare annotation is read back after an insert.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DBReturningValue {
    // insert=false with update=true reads back only after updates; both false never read back.
    boolean insert() default true;
    boolean update() default false;
}
