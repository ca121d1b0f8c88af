package me.nortavel.ormprovider.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtils {

    /**
     * The fields of type and its superclasses below stop that carry the annotation, with it. The
     * superclass fields come first, then each class's fields in declaration order.
     */
    public static <A extends Annotation> Map<Field, A> getAnnotatedFields(Class<?> type, Class<?> stop, Class<A> annotation) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != stop; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        Map<Field, A> fields = new LinkedHashMap<Field, A>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                A value = field.getAnnotation(annotation);
                if (value != null) {
                    fields.put(field, value);
                }
            }
        }
        return fields;
    }
}
