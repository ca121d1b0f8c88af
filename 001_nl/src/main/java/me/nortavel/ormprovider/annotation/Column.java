package me.nortavel.ormprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a model field to a table column. Without a name the column is the field name, "_id" for a
 * primary key, or the field name plus "_id" for a reference to another model. A List of models is
 * no column: it holds the rows of the other table whose reference points back here, picked by
 * foreignKey (that reference's column name) or by a shared relation tag.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";

    boolean primaryKey() default false;

    String foreignKey() default "";

    String relation() default "";

    /**
     * A value above 0 gives the column an index.
     */
    int index() default 0;
}
