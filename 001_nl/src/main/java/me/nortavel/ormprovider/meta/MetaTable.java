package me.nortavel.ormprovider.meta;

import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormprovider.util.ReflectionUtils;
import me.nortavel.ormprovider.util.TableCreator;

/**
 * The table of a model class, read from its NotifyOnChange and Column annotations. There is one
 * instance per class, so tables can be compared and used as keys by identity.
 */
public class MetaTable<T> {
    private static final Map<Class<?>, MetaTable<?>> tables = new HashMap<Class<?>, MetaTable<?>>();

    private final Class<T> entityClass;
    private final String tableName;
    private final String uri;
    private final boolean mayAlreadyExist;
    private final List<MetaColumn> columns = new ArrayList<MetaColumn>();
    private MetaColumn idColumn;

    private MetaTable(Class<T> entityClass) {
        this.entityClass = entityClass;
        NotifyOnChange table = entityClass.getAnnotation(NotifyOnChange.class);
        tableName = table.table();
        uri = table.uri();
        mayAlreadyExist = table.mayAlreadyExist();
        for (Map.Entry<Field, Column> entry : ReflectionUtils.getAnnotatedFields(entityClass, Object.class, Column.class).entrySet()) {
            MetaColumn column = new MetaColumn(this, entry.getKey(), entry.getValue());
            columns.add(column);
            if (column.isPrimaryKey()) {
                idColumn = column;
            }
        }
    }

    /**
     * The table of a model class, or of its nearest superclass that is a table. Throws
     * IllegalArgumentException when neither carries NotifyOnChange.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> MetaTable<T> forClass(Class<T> type) {
        MetaTable<?> table = tables.get(type);
        if (table == null) {
            Class<?> registered = MetaClasses.findRegisteredClass(type, true);
            if (registered == null) {
                throw new IllegalArgumentException(type.getName() + " is no table: it has no @NotifyOnChange");
            }
            table = registered == type ? new MetaTable<T>(type) : forClass(registered);
            tables.put(type, table);
        }
        return (MetaTable<T>) table;
    }

    public String getTableName() {
        return tableName;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    /**
     * All columns in field order, superclass fields first, including the virtual to-many ones.
     */
    public List<MetaColumn> getColumns() {
        return columns;
    }

    /**
     * The column of the named Java field, or null.
     */
    public MetaColumn getColumn(String fieldName) {
        for (MetaColumn column : columns) {
            if (column.getFieldName().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }

    public MetaColumn getIdColumn() {
        return idColumn;
    }

    /**
     * An external table lives in another provider, at the annotation's uri.
     */
    public boolean isExternal() {
        return uri.length() > 0;
    }

    public boolean mayAlreadyExist() {
        return mayAlreadyExist;
    }

    /**
     * content://<authority>/<table> of the registered provider, or an external table's uri.
     */
    public Uri getContentUri() {
        return Uri.parse(isExternal() ? uri : "content://" + ModelRegistry.getInstance().getAuthority() + "/" + tableName);
    }

    public Uri getItemUri(String id) {
        return Uri.withAppendedPath(getContentUri(), id);
    }

    public Uri getItemUri(Object model) {
        return getItemUri(String.valueOf(idColumn.getValue(model)));
    }

    public Uri getUri(Object model) {
        return getItemUri(model);
    }

    /**
     * A Calendar column is followed by its _timeZoneId companion; to-many columns have none.
     */
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE [" + tableName + "] (");
        String separator = "";
        for (MetaColumn column : columns) {
            if (!column.isVirtual()) {
                sql.append(separator).append("[").append(column.getColumnName()).append("] ").append(column.getSqlType());
                separator = ", ";
                if (column.getTimeZoneColumnName() != null) {
                    sql.append(separator).append("[").append(column.getTimeZoneColumnName()).append("] TEXT");
                }
            }
        }
        return sql.append(")").toString();
    }

    public String getDropTableSql() {
        return "DROP TABLE IF EXISTS [" + tableName + "]";
    }

    public List<String> getCreateIndexStatements() {
        List<String> statements = new ArrayList<String>();
        for (MetaColumn column : columns) {
            if (column.getIndex() > 0) {
                statements.add(TableCreator.createIndexSql(tableName, column.getColumnName()));
            }
        }
        return statements;
    }
}
