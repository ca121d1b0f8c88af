/*
 * Declares an annotation kept at runtime, so its values can be read by reflection. Every text
 * member defaults to an empty string except contentType, which defaults to form URL encoding, and
 * idField, which defaults to "id". Every boolean defaults to false and writeMethod to 0.
 */
package me.nortavel.ormsync.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SyncEndpoint {
	public abstract String path() default "";

	public abstract String uriPath() default "";

	public abstract String itemRelations() default "";

	public abstract String listRelations() default "";

	public abstract String itemPath() default "";

	public abstract String listPath() default "";

	public abstract String contentType() default "application/x-www-form-urlencoded";

	public abstract boolean syncEnabled() default false;

	public abstract String idField() default "id";

	public abstract boolean removeMissing() default false;

	public abstract String rootKey() default "";

	public abstract boolean sendNestedWhole() default false;

	public abstract String parentField() default "";

	public abstract int writeMethod() default 0;

	public abstract String cascadeRelations() default "";	
}
