package me.nortavel.ormsync.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the values can be read by reflection. Text members default to empty strings;
 * precision defaults to 8 and storageType to "file".
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedField {
  public abstract String alias() default "";

  public abstract int precision() default 8;

  public abstract String dateFormat() default "yyyy-MM-dd'T'HH:mm:ssZ";

  public abstract String defaultValue() default "";

  public abstract boolean ignored() default false;

  public abstract String columnName() default "";

  public abstract boolean nullable() default true;

  public abstract String storageType() default "file";

  public abstract String converter() default "";

  public abstract String prefix() default "";
  public abstract String suffix() default "";

  public abstract String encoding() default "";

  public abstract String comment() default "";
}
