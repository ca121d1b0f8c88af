package me.nortavel.ormprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class as a table whose changes are notified to observers of its URIs. A uri marks
 * an external table of another provider, which is never created here.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotifyOnChange {
    String table() default "";

    String uri() default "";

    boolean mayAlreadyExist() default false;
}
