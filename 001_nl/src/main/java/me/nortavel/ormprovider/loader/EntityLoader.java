package me.nortavel.ormprovider.loader;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.loader.callback.ResultCallback;
import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.parsing.DbValues;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.util.TimeZoneUtils;

/**
 * Reads and writes the models of one class through the app's OrmProvider; as a ResultQuery it
 * lists all rows. The relations named by include(), a spec of relation field names such as
 * "mTripLegs(mMode)", are loaded with every model read and written with every model saved. A
 * reference to a model that has no id yet is always written first. Within one connection of the
 * ProviderClient each instance is written once.
 */
public class EntityLoader<T> extends ResultQuery<T> {
    private final ProviderClient provider;
    private final Class<T> entityClass;
    private final MetaTable<T> table;
    private TableNode joins;
    private String orderBy;
    private final List<String> excludedFields = new ArrayList<String>();
    private boolean notifyEnabled = true;

    public EntityLoader(Context context, Class<T> entityClass) {
        this(context, entityClass, null, false);
    }

    /**
     * With lockEnabled every connection holds the provider's lock for the session.
     */
    public EntityLoader(Context context, Class<T> entityClass, String sessionId, boolean lockEnabled) {
        this(new ProviderClient(context.getContentResolver(), authority(context, entityClass), sessionId, lockEnabled), entityClass);
    }

    public EntityLoader(ProviderClient provider, Class<T> entityClass) {
        this.provider = provider;
        this.entityClass = entityClass;
        this.table = MetaTable.forClass(entityClass);
    }

    private static String authority(Context context, Class<?> entityClass) {
        ModelRegistry.init(context);
        return MetaTable.forClass(entityClass).getContentUri().getAuthority();
    }

    /**
     * Loads and saves the relations of the spec from now on; "" or null for none.
     */
    public EntityLoader<T> include(String relations) {
        joins = relations == null ? null : new TableNode(entityClass, relations);
        return this;
    }

    public EntityLoader<T> select(String relations) {
        return include(relations);
    }

    public TableNode getJoins() {
        return joins;
    }

    public void setJoins(TableNode joins) {
        this.joins = joins;
    }

    public void setTableNode(TableNode joins) {
        setJoins(joins);
    }

    /**
     * The order of the rows of every later read, as an ORDER BY clause without "ORDER BY".
     */
    public EntityLoader<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The field is not written any more.
     */
    public void excludeField(String fieldName) {
        excludedFields.add(fieldName);
    }

    /**
     * With notification off, the provider tells no observer of this loader's writes.
     */
    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public ProviderClient getProviderClient() {
        return provider;
    }

    public ProviderClient getProvider() {
        return provider;
    }

    /**
     * The rows matching the WHERE clause (without "WHERE"); a List argument fills "IN ?".
     */
    public TableQuery<T> where(String where, Object... args) {
        TableQuery<T> query = new TableQuery<T>(entityClass, new LinkedList<String>(), this, new LinkedList<String>(), where,
                new LinkedList<Object>(args == null ? Collections.emptyList() : Arrays.asList(args)));
        query.orderBy = orderBy;
        return query;
    }

    public TableQuery<T> query(String where, Object... args) {
        return where(where, args);
    }

    public T findById(long id) {
        return where(table.getIdColumn().getColumnName() + " = ?", id).first();
    }

    public T find(long id) {
        return findById(id);
    }

    public T findFirst() {
        return first();
    }

    @Override
    public List<T> listWhere(String where, Object... args) {
        return where((String) null).listWhere(where, args);
    }

    @Override
    public List<T> queryRange(int limit, int offset, String where, Object... args) {
        return where((String) null).queryRange(limit, offset, where, args);
    }

    public int count() {
        int[] result = new int[1];
        query(table.getContentUri(), new String[] {"count(*)"}, new WhereClause(null, null), null, new IntColumnReader(this, result));
        return result[0];
    }

    /**
     * The models with the given ids, by id.
     */
    public Map<Long, T> loadByIds(List<Long> ids) {
        Map<Long, T> models = new HashMap<Long, T>();
        for (T model : where(table.getIdColumn().getColumnName() + " IN ?", ids).list()) {
            models.put(idOf(model), model);
        }
        return models;
    }

    /**
     * Runs the query of a TableQuery, whose where and additional clauses are joined with AND. The
     * relations are this loader's; joinColumns is not used. first() asks for limit 1 and offset
     * 0, list() for 0 and 0: all rows.
     */
    public <E> List<E> load(Class<E> modelClass, String joinColumns, String addClause, String where, Object[] whereArgs,
                            String orderBy, int limit, int offset, Object[] addArgs) {
        Object[] args = whereArgs;
        if (addClause != null) {
            where = where == null ? addClause : "(" + where + ") AND (" + addClause + ")";
            args = new Object[whereArgs.length + addArgs.length];
            System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
            System.arraycopy(addArgs, 0, args, whereArgs.length, addArgs.length);
        }
        Uri uri = MetaTable.forClass(modelClass).getContentUri();
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", offset + "," + limit).build();
        }
        ArrayList<E> rows = new ArrayList<E>();
        query(uri, null, new WhereClause(where, args), orderBy, new ListCursorHandler(this, modelClass, rows, new ResultCallback() {
            @Override
            public void onResult(ArrayList parsed) {
                loadRelations(parsed, joins);
            }
        }));
        return rows;
    }

    private void query(Uri uri, String[] projection, WhereClause where, String orderBy, CursorHandler handler) {
        boolean connected = provider.connect();
        try {
            Cursor cursor = provider.query(uri, projection, where.getSql(), where.getArgs(), orderBy);
            try {
                handler.onCursor(cursor);
            } finally {
                cursor.close();
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            if (connected) {
                provider.disconnect();
            }
        }
    }

    // Loads the related rows of each relation of node into the models, and theirs in turn
    private void loadRelations(List<?> models, TableNode node) {
        if (node == null || models.isEmpty()) {
            return;
        }
        for (TableNode child : node.getChildren()) {
            MetaColumn relation = child.getColumn();
            // a list holds the rows whose reference points back; a reference the row it names
            MetaColumn key = relation.isToMany() ? relation.getForeignColumn() : child.getTable().getIdColumn();
            List<Long> ids = new ArrayList<Long>();
            for (Object model : models) {
                Object reference = relation.isToMany() ? model : relation.getValue(model);
                if (reference != null) {
                    ids.add(idOf(reference));
                }
            }
            EntityLoader<?> loader = new EntityLoader(provider, child.getTable().getEntityClass());
            loader.joins = child;
            List<?> related = loader.where(key.getColumnName() + " IN ?", ids).list();
            for (Object model : models) {
                List<Object> rows = new ArrayList<Object>();
                for (Object row : related) {
                    if (relation.isToMany() ? idOf(key.getValue(row)) == idOf(model)
                            : relation.getValue(model) != null && idOf(row) == idOf(relation.getValue(model))) {
                        rows.add(row);
                    }
                }
                if (relation.isToMany()) {
                    // the rows' reference back is the loaded model itself
                    for (Object row : rows) {
                        key.setValue(row, model);
                    }
                    relation.setValue(model, rows);
                } else if (rows.size() > 0) {
                    relation.setValue(model, rows.get(0));
                }
            }
        }
    }

    /**
     * Inserts a model without id; one with an id is updated, or inserted under it when missing.
     */
    public void insert(T model) {
        persist(model, joins, true);
    }

    public void addObject(T model) {
        insert(model);
    }

    public void save(T model) {
        persist(model, joins, true);
    }

    public void update(T model) {
        persist(model, joins, false);
    }

    public void insertAll(List<T> models) {
        persistAll(models, joins, true);
    }

    public void saveAll(List<T> models) {
        persistAll(models, joins, true);
    }

    public void updateAll(List<T> models) {
        persistAll(models, joins, false);
    }

    /**
     * Writes the model with the relations of the given node; with insertMissing a model whose id
     * has no row is inserted under that id.
     */
    public void persist(T model, TableNode relations, boolean insertMissing) {
        persistAll(Collections.singletonList(model), relations, insertMissing);
    }

    private void persistAll(List<?> models, TableNode relations, boolean insertMissing) {
        boolean connected = provider.connect();
        try {
            for (Object model : models) {
                write(model, relations, insertMissing);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            if (connected) {
                provider.disconnect();
            }
        }
    }

    // Writes each referenced model that has no id yet or is a relation of node, then the model,
    // then the rows of node's lists, which get the model as their reference back
    private void write(Object model, TableNode node, boolean insertMissing) throws RemoteException {
        if (!provider.isNew(model)) {
            return;
        }
        provider.addObject(model);
        MetaTable<?> meta = MetaTable.forClass(model.getClass());
        for (MetaColumn column : meta.getColumns()) {
            TableNode child = node == null ? null : node.getChild(column.getFieldName());
            Object reference = column.isToOne() ? column.getValue(model) : null;
            if (reference != null && (child != null || idOf(reference) == 0)) {
                write(reference, child, true);
            }
        }
        ContentValues values = toValues(meta, model);
        Uri uri = uri(meta);
        long id = idOf(model);
        if (id == 0 || provider.update(Uri.withAppendedPath(uri, String.valueOf(id)), values, null, null) == 0 && insertMissing) {
            meta.getIdColumn().setValue(model, ContentUris.parseId(provider.insert(uri, values)));
        }
        for (TableNode child : node == null ? Collections.<TableNode>emptyList() : node.getChildren()) {
            if (child.getColumn().isToMany() && child.getColumn().getValue(model) != null) {
                for (Object row : (List<?>) child.getColumn().getValue(model)) {
                    child.getColumn().getInverse().setValue(row, model);
                    write(row, child, true);
                }
            }
        }
    }

    // A Calendar is stored with its zone id beside it, a reference as the id of the model
    private ContentValues toValues(MetaTable<?> meta, Object model) {
        ContentValues values = new ContentValues();
        for (MetaColumn column : meta.getColumns()) {
            if (column.isVirtual() || entityClass.isInstance(model) && excludedFields.contains(column.getFieldName())
                    || column.isPrimaryKey() && idOf(model) == 0) {
                continue;
            }
            Object value = column.getValue(model);
            if (value instanceof byte[]) {
                values.put(column.getColumnName(), (byte[]) value);
            } else {
                values.put(column.getColumnName(), DbValues.toDbString(column.isToOne() && value != null ? idOf(value) : value));
            }
            if (column.getTimeZoneColumnName() != null) {
                values.put(column.getTimeZoneColumnName(), value == null ? null : TimeZoneUtils.toId(((Calendar) value).getTimeZone()));
            }
        }
        return values;
    }

    public int update(ContentValues values, String where, Object... args) {
        WhereClause clause = new WhereClause(where, args);
        boolean connected = provider.connect();
        try {
            return provider.update(uri(table), values, clause.getSql(), clause.getArgs());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            if (connected) {
                provider.disconnect();
            }
        }
    }

    public int updateWhere(ContentValues values, String where, Object... args) {
        return update(values, where, args);
    }

    /**
     * Moves the row from oldId to newId and, with updateReferences, points the references of the
     * registered models at newId. Returns {oldId: newId}, or an empty map when there is no row
     * oldId or newId is taken.
     */
    public Map<Long, Long> changeId(long oldId, long newId, boolean updateReferences) {
        Map<Long, Long> changed = new HashMap<Long, Long>();
        ContentValues values = new ContentValues();
        values.put(table.getIdColumn().getColumnName(), newId);
        if (findById(newId) == null && update(values, table.getIdColumn().getColumnName() + " = ?", oldId) == 1) {
            changed.put(oldId, newId);
            for (Class<?> type : updateReferences ? ModelRegistry.getInstance().getModelClasses() : Collections.<Class<?>>emptyList()) {
                for (MetaColumn column : MetaTable.forClass(type).getColumns()) {
                    if (column.isToOne() && column.getReferencedClass().isAssignableFrom(entityClass)) {
                        ContentValues reference = new ContentValues();
                        reference.put(column.getColumnName(), newId);
                        new EntityLoader(provider, type).update(reference, column.getColumnName() + " = ?", oldId);
                    }
                }
            }
        }
        return changed;
    }

    public int delete(T model) {
        return delete(idOf(model));
    }

    public int delete(long id) {
        return delete(Uri.withAppendedPath(uri(table), String.valueOf(id)), new WhereClause(null, null));
    }

    /**
     * Deletes the rows matching the WHERE clause; all rows for a null or empty clause.
     */
    public int delete(String where, Object... args) {
        return delete(uri(table), new WhereClause(where, args));
    }

    public int deleteWhere(String where, Object... args) {
        return delete(where, args);
    }

    public int deleteAll() {
        return delete((String) null);
    }

    // The delete of a TableQuery; its joins and the extra values are not used
    int delete(String joinColumns, String where, Object[] args, Object[] extra) {
        return delete(where, args);
    }

    private int delete(Uri uri, WhereClause where) {
        boolean connected = provider.connect();
        try {
            return provider.delete(uri, where.getSql(), where.getArgs());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            if (connected) {
                provider.disconnect();
            }
        }
    }

    private Uri uri(MetaTable<?> meta) {
        return notifyEnabled ? meta.getContentUri() : meta.getContentUri().buildUpon().appendQueryParameter("notify", "false").build();
    }

    private static long idOf(Object model) {
        return ((Number) MetaTable.forClass(model.getClass()).getIdColumn().getValue(model)).longValue();
    }
}
