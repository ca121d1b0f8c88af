/*
 * Maps cursor rows to models through the model class's MetaTable: parseRow builds an instance with
 * createInstance, then for each column that the cursor holds it stores either null or the value
 * that read() picks by the field's type. Each call to forClass builds a new parser.
 */
package me.nortavel.ormprovider.parsing;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.util.Calendar;

import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;

/**
 * Turns cursor rows into models. A column the cursor lacks keeps the model's own value. A
 * reference to another model becomes an instance of it that holds only its id, which include()
 * replaces by the loaded row.
 */
public class RowParser<T> {
    private final MetaTable<T> table;

    private RowParser(MetaTable<T> table) {
        this.table = table;
    }

    public static <T> RowParser<T> forClass(Class<T> type) {
        return new RowParser<T>(MetaTable.forClass(type));
    }

    /**
     * A new model through its no-argument constructor, which may be private.
     */
    public T createInstance() {
        try {
            Constructor<T> constructor = table.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            // setAccessible lets a private constructor be used; any failure, such as a class with
            // no no-argument constructor, is rethrown as a RuntimeException naming the class.
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create a " + table.getEntityClass().getName(), e);
        }
    }

    public T parseRow(Cursor cursor) {
        T model = createInstance();
        for (MetaColumn column : table.getColumns()) {
            // Virtual columns get index -1, so they are never read from the cursor, the same as a
            // column the cursor lacks.
            int index = column.isVirtual() ? -1 : cursor.getColumnIndex(column.getColumnName());
            if (index >= 0) {
                // SQL NULL becomes null only for object types such as Long or Calendar; a
                // primitive field is still read through read().
                column.setValue(model, cursor.isNull(index) && !column.getType().isPrimitive() ? null : read(cursor, index, column));
            }
        }
        return model;
    }

    private static Object read(Cursor cursor, int index, MetaColumn column) {
        Class<?> type = column.getType();
        if (column.isToOne()) {
            // The field's type is the referenced model: a stored value of 42 gives a new instance
            // of that model whose id column is set to 42.
            Object reference = forClass(type).createInstance();
            MetaTable.forClass(type).getIdColumn().setValue(reference, cursor.getLong(index));
            return reference;
        } else if (Calendar.class.isAssignableFrom(type)) {
            // The zone comes from the companion column; when the cursor lacks it, the index is -1
            // and the Calendar is parsed in UTC.
            int zone = cursor.getColumnIndex(column.getTimeZoneColumnName());
            return CalendarParser.parse(cursor.getString(index), zone < 0 ? null : cursor.getString(zone));
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            // Booleans are stored as integers, so any nonzero value reads as true.
            return cursor.getInt(index) != 0;
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        // Every other type falls back to the column's text.
        return cursor.getString(index);
    }
}
