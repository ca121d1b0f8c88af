/*
 * Opens the provider's SQLite database with the provider's name and version, and on first creation
 * makes the tables of the registered model classes. createTables walks the model registry and
 * looks up each table name in sqlite_master. It runs the create-table and index SQL only for
 * non-external tables that are missing, skipping the SqliteSequence and SqliteMaster models.
 * Upgrades go entirely to the provider, followed by an upgraded callback, and getTableNames and
 * dropTables use sqlite_master to list and remove user tables.
 */
package me.nortavel.ormprovider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.exception.TableExistsException;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.model.SqliteMaster;
import me.nortavel.ormprovider.model.SqliteSequence;

/**
 * DatabaseHelper that interfaces with SQLiteDatabase
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Supplies the context, database name and version to the constructor, and receives every
     * create and upgrade callback.
     */
    private OrmProvider<?> provider;

    public DatabaseHelper(OrmProvider<?> provider) {
        super(provider.getContext(), provider.getDatabaseName(), null, provider.getDatabaseVersion());
        this.provider = provider;
    }

    /**
     * Passes the upgrade on to the provider
     *
     * @param db database object to upgrade
     * @param oldVersion old version number
     * @param newVersion new version number
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema work happens here: the provider's upgrade hook runs first, then the upgraded
        // notification with the same versions.
        this.provider.onDatabaseUpgrade(this, db, oldVersion, newVersion);

        this.provider.onDatabaseUpgraded(oldVersion, newVersion, this, db);
    }

    /**
     * Creates the tables of the registered models and notifies the provider
     *
     * @param db database object to create default tables in
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // The provider is notified only after createTables has finished without throwing.
        this.provider.onDatabaseCreated(this, db);
    }

    /**
     * Creates the tables and indexes of registered models that don't exist yet
     *
     * @param db database object to create default tables in
     */
    public void createTables(SQLiteDatabase db) {
        try {
            for (Class klass : ModelRegistry.getInstance().getModelClasses()) {
                MetaTable metaTable = MetaTable.forClass(klass);

                // The lookup runs for every class, including external ones, before the creation
                // decision.
                boolean tableExists = tableExists(db, metaTable.getTableName());

                // Creation needs all four conditions: not external, not yet present, and not one
                // of the two SQLite system models.
                if (!metaTable.isExternal() && !tableExists && klass != SqliteSequence.class && klass != SqliteMaster.class) {
                    String table = metaTable.getCreateTableSql();
                    Log.i(TAG, table);
                    db.execSQL(table);

                    // Indexes are created only together with a newly created table, never added to
                    // an existing one.
                    for (String index : (List<String>) metaTable.getCreateIndexStatements()) {
                        Log.i(TAG, index);
                        db.execSQL(index);
                    }
                }
                else {
                    // Reached for an existing table, an external table or a system model; it
                    // throws unless mayAlreadyExist or isExternal is true.
                    if (!(metaTable.mayAlreadyExist() || metaTable.isExternal()))
                        throw new TableExistsException(metaTable,
                          "create a table that already exists, while @DatabaseTable.mayAlreadyExist() == false and we are not dealing with an external table");
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Wraps the SQLite error so that creation stops with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public void dropTables(SQLiteDatabase db) {
        try {
            // Drops each name that getTableNames returns, so sqlite_sequence and android_metadata
            // are kept; the brackets let names with spaces or keywords parse.
            for (String table : getTableNames(db)) {
                db.execSQL("DROP TABLE [" + table + "];");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public List<String> getTableNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        try {
            // The type filter leaves out views, indexes and triggers, and the name filters leave
            // out the two internal tables.
            Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' AND name <> 'sqlite_sequence' AND name <> 'android_metadata'", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        names.add(cursor.getString(cursor.getColumnIndex("name")));
                    }
                }
                finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            // A failed query is only logged, and the names gathered so far are returned, possibly
            // none.
            e.printStackTrace();
        }
        return names;
    }

    private boolean tableExists(SQLiteDatabase db, String table) {
        try {
            // Any sqlite_master entry with this name matches, not only tables, so an index or view
            // of the same name also counts as existing.
            final Cursor cursor = db.query("sqlite_master", new String[] {"name"}, "name = ?", new String[] {table}, null, null, null);
            // True when at least one row matched.
            boolean tableExists = cursor.moveToNext();
            cursor.close();
            return tableExists;
        } catch (final SQLiteException e) {
            throw new RuntimeException(e);
        }
    }
}
