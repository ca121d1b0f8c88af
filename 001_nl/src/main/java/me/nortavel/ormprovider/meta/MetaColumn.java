package me.nortavel.ormprovider.meta;

import android.provider.BaseColumns;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;

/**
 * One Column field of a model. A field holding another model is a to-one reference, stored as that
 * model's id; a List of models is a to-many relation, stored in the other table only (virtual).
 */
public class MetaColumn {
    private final MetaTable<?> table;
    private final Field field;
    private final Class<?> referencedClass;
    private final String columnName;
    private final boolean primaryKey;
    private final boolean toOne;
    private final boolean toMany;
    private final String foreignKey;
    private final String relation;
    private final int index;

    MetaColumn(MetaTable<?> table, Field field, Column column) {
        this.table = table;
        this.field = field;
        field.setAccessible(true);
        toMany = List.class.isAssignableFrom(field.getType());
        referencedClass = toMany ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : field.getType();
        toOne = !toMany && referencedClass.isAnnotationPresent(NotifyOnChange.class);
        primaryKey = column.primaryKey();
        foreignKey = column.foreignKey();
        relation = column.relation();
        index = column.index();
        if (column.name().length() > 0) {
            columnName = column.name();
        } else if (primaryKey) {
            columnName = BaseColumns._ID;
        } else if (toOne) {
            columnName = field.getName() + "_id";
        } else {
            columnName = field.getName();
        }
    }

    public MetaTable<?> getTable() {
        return table;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFieldName() {
        return field.getName();
    }

    public Class<?> getType() {
        return field.getType();
    }

    /**
     * The model class of a relation: the field type, or a List's element type.
     */
    public Class<?> getReferencedClass() {
        return referencedClass;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isToOne() {
        return toOne;
    }

    public boolean isToMany() {
        return toMany;
    }

    public boolean isVirtual() {
        return toMany;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The companion column holding a Calendar's time zone id, or null for other types.
     */
    public String getTimeZoneColumnName() {
        return Calendar.class.isAssignableFrom(field.getType()) ? columnName + "_timeZoneId" : null;
    }

    /**
     * Primitives are NOT NULL; a to-one reference is a nullable INTEGER, a Calendar TEXT.
     */
    String getSqlType() {
        Class<?> type = field.getType();
        if (primaryKey) {
            return "INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        String affinity;
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            affinity = "REAL";
        } else if (toOne || type.isPrimitive() || type == Boolean.class || Number.class.isAssignableFrom(type)) {
            affinity = "INTEGER";
        } else if (type == byte[].class) {
            affinity = "BLOB";
        } else {
            affinity = "TEXT";
        }
        return type.isPrimitive() ? affinity + " NOT NULL" : affinity;
    }

    /**
     * The table of the related model, or null when this column is no relation.
     */
    public MetaTable<?> getTargetTable() {
        return toOne || toMany ? MetaTable.forClass(referencedClass) : null;
    }

    /**
     * The column on the other side of a relation: for a to-many relation the reference back in
     * the other table, for a to-one reference the other table's id.
     */
    public MetaColumn getForeignColumn() {
        if (toMany) {
            return getInverse();
        }
        return toOne ? getTargetTable().getIdColumn() : null;
    }

    /**
     * The relation of the other table that pairs with this one (a to-many list with the reference
     * back to it, or the other way round), or null.
     */
    public MetaColumn getInverse() {
        if (toOne || toMany) {
            for (MetaColumn other : getTargetTable().getColumns()) {
                if (other.referencedClass.isAssignableFrom(table.getEntityClass())
                        && (toMany && other.toOne && pairs(other) || toOne && other.toMany && other.pairs(this))) {
                    return other;
                }
            }
        }
        return null;
    }

    // whether this to-many relation holds the rows of the given reference
    private boolean pairs(MetaColumn reference) {
        if (foreignKey.length() > 0) {
            return foreignKey.equals(reference.columnName);
        } else if (relation.length() > 0) {
            return relation.equals(reference.relation);
        }
        return reference.foreignKey.length() == 0 && reference.relation.length() == 0;
    }

    public Object getValue(Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Links the model to the related one through this relation: a reference is set to it, a list
     * gets it added once.
     */
    @SuppressWarnings("unchecked")
    public void setParent(Object model, Object related) {
        if (!toMany) {
            setValue(model, related);
            return;
        }
        List<Object> list = (List<Object>) getValue(model);
        if (list == null) {
            list = new ArrayList<Object>();
            setValue(model, list);
        }
        for (Object item : list) {
            if (item == related) {
                return;
            }
        }
        list.add(related);
    }

    public void setValue(Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
