/*
 * Joins the items' string forms with the separator between them, e.g. {1, "a", null} with ','
 * gives 1,a,null.
 */
package me.nortavel.ormprovider.util;

public class ArrayJoiner {

    public static String join(Object[] items, char separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(items[i]);
        }
        return joined.toString();
    }
}
