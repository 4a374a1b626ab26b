package ru.dorrara.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static method {@code (ViewContext, TaskContext, Map<String, Object>)} that opens a form,
 * so that other programs can find it and list it by its description (none given: by the
 * method's name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StartMethod {
    /**
     * Empty means no description was given, so the method is listed by its own name.
     */
    String description() default "";
}
