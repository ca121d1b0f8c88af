/*
 * Serves SQLite tables through ContentProvider calls. attachInfo records the authority before
 * onCreate builds the config and DatabaseHelper. Every query, insert, bulkInsert, update and
 * delete first runs openPath, which may block while another session holds the lock. The operation
 * then targets the first remaining path segment as a bracket-quoted table, narrowed to one row
 * when an id segment follows. Successful writes then notify observers. lockPrefix, lockTimes and
 * lockMonitorRunning are read and written only while holding lockSync.
 */
package me.nortavel.ormprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.util.ModelRegistry;

/**
 * The ContentProvider of the models of config T. It answers content://<authority>/<table> and
 * content://<authority>/<table>/<id>. A client that locks puts "/!/<sessionId>_<token>" before
 * the table: its session then holds the lock until it deletes
 * content://<authority>/system/lock/release/<sessionId>_<token>, or is idle for 3 s, and other
 * locking sessions wait meanwhile. bulkInsert on "<table>/_bulk_update" updates each row by its
 * _id. A query parameter notify=false leaves the change unnotified.
 */
public abstract class OrmProvider<T extends ModelRegistry> extends ContentProvider {
    /**
     * Cleared when the last token is released, so the next acquire starts a fresh
     * LockMonitorThread.
     */
    boolean lockMonitorRunning = false;
    /**
     * The monitor for the lock fields, and the object that waiting sessions sleep on.
     */
    final Object lockSync = new Object();
    /**
     * The session holding the lock, or null; lockTimes holds the last request time of each of its
     * tokens.
     */
    String lockPrefix;
    final Map<String, Long> lockTimes = new HashMap<String, Long>();

    private String authority;
    private T config;
    private DatabaseHelper databaseHelper;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // A provider may declare several authorities separated by ';'; only the first is used in
        // built URIs.
        authority = info.authority.split(";")[0];
        // super.attachInfo runs onCreate, which needs authority, so the field is set before it.
        super.attachInfo(context, info);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onCreate() {
        // getDatabaseName and getDatabaseVersion read config, so they throw NullPointerException
        // until this has run.
        config = (T) ModelRegistry.create(getContext(), getClass(), authority);
        databaseHelper = new DatabaseHelper(this);
        return true;
    }

    public T getConfig() {
        return config;
    }

    public String getDatabaseName() {
        return config.getDatabaseName();
    }

    public int getDatabaseVersion() {
        return config.getDatabaseVersion();
    }

    public void onDatabaseCreated(DatabaseHelper helper, SQLiteDatabase db) {
    }

    public void onDatabaseUpgrade(DatabaseHelper helper, SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(helper, db, oldVersion, newVersion);
    }

    public void onDatabaseUpgraded(int oldVersion, int newVersion, DatabaseHelper helper, SQLiteDatabase db) {
    }

    /**
     * Without migrations the schema is built again from the models; the rows are lost.
     */
    protected void onUpgrade(DatabaseHelper helper, SQLiteDatabase db, int oldVersion, int newVersion) {
        helper.dropTables(db);
        helper.createTables(db);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = openPath(uri);
        if (path.size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {path.get(1)});
        }
        // Square brackets quote the table name for SQLite. The limit query parameter becomes the
        // LIMIT clause; when it is absent, null means no limit.
        return databaseHelper.getReadableDatabase().query("[" + path.get(0) + "]", projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = openPath(uri);
        // insertOrThrow raises SQLException instead of returning -1, so a failed insert sends no
        // notification.
        long id = databaseHelper.getWritableDatabase().insertOrThrow("[" + path.get(0) + "]", null, values);
        notifyChange(uri, path.get(0), String.valueOf(id));
        // The returned URI carries neither the lock prefix nor the caller's query parameters.
        return ContentUris.withAppendedId(tableUri(path.get(0)), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        List<String> path = openPath(uri);
        // Only the exact second segment "_bulk_update" switches to updating; any other second
        // segment still inserts.
        boolean update = path.size() > 1 && path.get(1).equals("_bulk_update");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (update) {
                    // In update mode the count adds the rows each _id matched, so a row with an
                    // unknown _id adds 0.
                    count += db.update("[" + path.get(0) + "]", row, BaseColumns._ID + " = ?", new String[] {row.getAsString(BaseColumns._ID)});
                } else {
                    db.insertOrThrow("[" + path.get(0) + "]", null, row);
                    count++;
                }
            }
            // An exception in any row skips this, so endTransaction rolls back every row of the
            // call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One table-level notification is sent per call, even when count is 0.
        notifyChange(uri, path.get(0), null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = openPath(uri);
        String id = path.size() > 1 ? path.get(1) : null;
        if (id != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
        }
        int count = databaseHelper.getWritableDatabase().update("[" + path.get(0) + "]", values, selection, selectionArgs);
        // Nothing is notified when no row matched.
        if (count > 0) {
            notifyChange(uri, path.get(0), id);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        // A release URI is handled before openPath, so releasing never waits on the lock it frees.
        if (segments.size() == 4 && segments.get(0).equals("system")) {
            releaseLock(segments.get(3));
            return 0;
        }
        List<String> path = openPath(uri);
        String id = path.size() > 1 ? path.get(1) : null;
        if (id != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
        }
        int count = databaseHelper.getWritableDatabase().delete("[" + path.get(0) + "]", selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, path.get(0), id);
        }
        return count;
    }

    // The table and id segments of the uri, after taking the lock the uri names
    private List<String> openPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // For /!/s1_t2/note/5, lock "s1_t2" is taken and [note, 5] remains.
        if (segments.get(0).equals("!")) {
            acquireLock(segments.get(1));
            return segments.subList(2, segments.size());
        }
        return segments;
    }

    private Uri tableUri(String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    // Observers of the table and, for one row, of that row's uri hear of the change
    private void notifyChange(Uri uri, String table, String id) {
        // Notification is on by default; notify=false or notify=0 suppresses it.
        if (uri.getBooleanQueryParameter("notify", true)) {
            if (id != null) {
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(tableUri(table), id), null);
            }
            getContext().getContentResolver().notifyChange(tableUri(table), null);
        }
    }

    // Waits while another session holds the lock
    private void acquireLock(String lock) {
        // The lock string must contain '_': indexOf returns -1 otherwise, and substring then
        // throws StringIndexOutOfBoundsException.
        int separator = lock.indexOf('_');
        synchronized (lockSync) {
            // The same session passes straight through. Another session waits, and rechecks after
            // each notifyAll because a third session may have taken the lock first.
            while (lockPrefix != null && !lockPrefix.equals(lock.substring(0, separator))) {
                try {
                    lockSync.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the waiting call with an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
            lockPrefix = lock.substring(0, separator);
            // The token's time is refreshed on every request of the session, so an active token
            // keeps its entry current.
            lockTimes.put(lock.substring(separator + 1), System.currentTimeMillis());
            if (!lockMonitorRunning) {
                lockMonitorRunning = true;
                new LockMonitorThread(this).start();
            }
        }
    }

    /**
     * Releases the token of the lock "<sessionId>_<token>"; the lock is free once its session has
     * no token left.
     */
    void releaseLock(String lock) {
        int separator = lock.indexOf('_');
        synchronized (lockSync) {
            // A release from a session that does not hold the lock is ignored.
            if (lock.substring(0, separator).equals(lockPrefix)) {
                lockTimes.remove(lock.substring(separator + 1));
                if (lockTimes.isEmpty()) {
                    // Freeing the lock wakes every waiting session; one of them takes it and the
                    // others wait again.
                    lockPrefix = null;
                    lockMonitorRunning = false;
                    lockSync.notifyAll();
                }
            }
        }
    }
}
