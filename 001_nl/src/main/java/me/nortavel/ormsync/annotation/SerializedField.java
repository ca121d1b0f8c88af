package me.nortavel.ormsync.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the values can be read by reflection. Text members default to empty strings;
 * modeMask defaults to 8 and uploadName to "file".
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedField {
  public abstract String alias() default "";

  public abstract int modeMask() default 8;

  public abstract String dateFormat() default "yyyy-MM-dd'T'HH:mm:ssZ";

  public abstract String customName() default "";

  public abstract boolean file() default false;

  public abstract String downloadedColumn() default "";

  public abstract boolean uploadable() default true;

  public abstract String uploadName() default "file";

  public abstract String inverseField() default "";

  public abstract String fileIdField() default "";
  public abstract String mimeTypeField() default "";

  public abstract String keyMap() default "";

  public abstract String linkedField() default "";
}
