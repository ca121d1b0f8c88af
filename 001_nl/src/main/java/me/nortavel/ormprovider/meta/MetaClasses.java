package me.nortavel.ormprovider.meta;

import me.nortavel.ormprovider.annotation.NotifyOnChange;

public class MetaClasses {

    /**
     * The class itself when it is a table (carries NotifyOnChange); otherwise, with
     * searchSuperclasses, its nearest superclass that is one. Null when there is none.
     */
    public static Class<?> findRegisteredClass(Class<?> type, boolean searchSuperclasses) {
        for (Class<?> c = type; c != null; c = searchSuperclasses ? c.getSuperclass() : null) {
            if (c.isAnnotationPresent(NotifyOnChange.class)) {
                return c;
            }
        }
        return null;
    }
}
