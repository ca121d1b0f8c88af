package me.nortavel.ormsync.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the values can be read by reflection. Every text member defaults to an empty
 * string except contentType and idField.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SyncEndpoint {
	public abstract String path() default "";

	public abstract String method() default "";

	public abstract String body() default "";

	public abstract String header() default "";

	public abstract String query() default "";

	public abstract String name() default "";

	public abstract String contentType() default "application/x-www-form-urlencoded";

	public abstract boolean cacheable() default false;

	public abstract String idField() default "id";

	public abstract boolean async() default false;

	public abstract String tag() default "";

	public abstract boolean retryable() default false;

	public abstract String group() default "";

	public abstract int timeout() default 0;

	public abstract String description() default "";	
}
