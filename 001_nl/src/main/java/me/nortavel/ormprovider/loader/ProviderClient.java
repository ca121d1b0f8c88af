/*
 * Wraps a ContentProviderClient for one authority and sends every query and write through it. When
 * locking is on, each URI is rewritten to carry a "/!/<sessionId>_<token>" segment in front of its
 * first path segment. connect acquires the client and must come before any data call. disconnect
 * deletes the lock URI, releases the client and empties the cache of saved models. Updates and
 * inserts from a thread mapped to TRUE in batchingThreads are queued in that thread's operation
 * list instead of being sent.
 */
package me.nortavel.ormprovider.loader;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.model.SqliteSequence;

public class ProviderClient {

    private ContentProviderClient provider;
    private ContentResolver resolver;
    private String sessionId;
    private String sessionToken;
    private String authority;
    private boolean lockEnabled;
    private Uri lockUri;

    public ProviderClient(ContentResolver resolver, String authority, String sessionId, boolean lockEnabled) {
        if (sessionId != null){
            this.sessionId = sessionId;
        } else {
            // The 32 hex digits of a random UUID, with hyphens removed and cut to the first 16.
            this.sessionId = UUID.randomUUID().toString().replace("-", "").replace("_", "").substring(0, 16);
        }
        // Unlike sessionId, the token is generated fresh for each instance, so two clients given
        // the same sessionId still build different lock segments.
        sessionToken = UUID.randomUUID().toString().replace("-", "").replace("_", "").substring(0, 16);
        this.authority = authority;
        this.resolver = resolver;
        this.lockEnabled = lockEnabled;
        // Built once from the session and token fixed above. releaseLock deletes it through the
        // resolver, not the acquired client, so that delete does not depend on provider being set.
        lockUri = Uri.parse("content://" + authority + "/system/lock/release/" + this.sessionId + "_" + sessionToken);
    }

    /**
     * Returns true only when this call acquired the client. A call while already connected does
     * nothing and returns false.
     */
    public boolean connect() {
        boolean connectedNow = false;
        if (provider == null) {
            provider = resolver.acquireContentProviderClient(authority);
            if (lockEnabled) {
                try {
                    // The cursor is closed at once. Only the request itself matters here: a query
                    // on row "1" of the SqliteSequence table, sent through query so it carries
                    // this session's lock segment.
                    query(MetaTable.forClass(SqliteSequence.class).getItemUri("1"), null, null, null, null).close();
                } catch (RemoteException e) {
                    // Wraps the checked RemoteException so connect needs no throws clause.
                    throw new RuntimeException(e);
                }
            }
            connectedNow = true;
        }
        return connectedNow;
    }

    public boolean disconnect() {
        boolean disconnectedNow = false;
        if (provider != null) {
            if (lockEnabled) {
                releaseLock();
            }
            provider.release();
            provider = null;
            disconnectedNow = true;
            // Cleared under the class monitor, the same lock every cache method takes.
            synchronized (ProviderClient.class){
                savedItems.clear();
            }
        }
        return disconnectedNow;
    }

    /**
     * Keeps the provider, and with locking its lock, from this call until endTransaction, so the
     * calls between them are not interleaved with those of other locking sessions.
     */
    public boolean beginTransaction() {
        return connect();
    }

    public boolean endTransaction() {
        return disconnect();
    }

    public void releaseLock() {
        resolver.delete(lockUri, null, null);
    }

    /**
     * Requires connect to have run. provider is null before it and after disconnect, so the call
     * would throw NullPointerException.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) throws RemoteException {
        Uri newUri = uri;
        if (lockEnabled) {
            newUri = appendLockSegment(newUri, "/!/" + sessionId + "_" + sessionToken, "");
        }
        return provider.query(newUri, projection, selection, selectionArgs, sortOrder);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws RemoteException {
        Uri newUri = uri;
        if (lockEnabled){
            newUri = appendLockSegment(newUri, "/!/" + sessionId + "_" + sessionToken, "");
        }
        // While batching, the update is only recorded for this thread and 0 is returned because no
        // row has changed yet. The thread's list must already exist in batchOperations, or get
        // returns null.
        if (isBatching()) {
            Thread key = Thread.currentThread();
            synchronized (batchOperations) {
                batchOperations.get(key).add(
                        ContentProviderOperation.newUpdate(newUri).withValues(values).withSelection(selection, selectionArgs).build());
            }
            return 0;
        } else {
            return provider.update(newUri, values, selection, selectionArgs);
        }
    }

    public Uri insert(Uri uri, ContentValues values) throws RemoteException {
        Uri newUri = uri;
        if (lockEnabled){
            newUri = appendLockSegment(newUri, "/!/" + sessionId + "_" + sessionToken, "");
        }
        if (isBatching()) {
            Thread key = Thread.currentThread();
            synchronized (batchOperations) {
                batchOperations.get(key).add(
                        ContentProviderOperation.newInsert(newUri).withValues(values).build());
            }
            // Returns null because a queued insert has no row URI until the batch is applied.
            return null;
        } else {
            return provider.insert(newUri, values);
        }
    }

    public int bulkInsert(Uri uri, ContentValues[] values) throws RemoteException {
        if (isBatching()) {
            throw new RuntimeException("Cannot perform bulkInsert while batching");
        } else {
            Uri newUri = uri;
            if (lockEnabled){
                newUri = appendLockSegment(newUri, "/!/" + sessionId + "_" + sessionToken, "");
            }
            return provider.bulkInsert(newUri, values);
        }
    }

    public int delete(Uri uri, String where, String[] selectionArgs) throws RemoteException {
        // Deletes are refused while batching, as bulkInsert and bulkUpdate are.
        if (isBatching()) {
            throw new RuntimeException("Cannot perform bulkDelete while batching");
        } else {
            Uri newUri = uri;
            if (lockEnabled){
                newUri = appendLockSegment(newUri, "/!/" + sessionId + "_" + sessionToken, "");
            }
            if (isBatching()) {
                Thread key = Thread.currentThread();
                synchronized (batchOperations) {
                    batchOperations.get(key).add(
                            ContentProviderOperation.newDelete(newUri).withSelection(where, selectionArgs).build());
                }
                return 0;
            } else {
                return provider.delete(newUri, where, selectionArgs);
            }
        }
    }

    public int bulkUpdate(Uri uri, ContentValues[] values) throws RemoteException {
        if (isBatching()) {
            throw new RuntimeException("Cannot perform bulkUpdate while batching");
        } else {
            Uri newUri;
            if (lockEnabled){
                newUri = appendLockSegment(uri, "/!/" + sessionId + "_" + sessionToken, "/_bulk_update");
            } else {
                newUri = appendLockSegment(uri, "", "/_bulk_update");
            }
            return provider.bulkInsert(newUri, values);
        }
    }

    /**
     * A thread counts as batching only while mapped to TRUE. A FALSE entry or no entry both mean
     * direct calls. Its queued operations sit under the same Thread key in batchOperations, and
     * each map is guarded by its own monitor.
     */
    private final Map<Thread, Boolean> batchingThreads = new HashMap<Thread, Boolean>();
    private final Map<Thread, ArrayList<ContentProviderOperation>> batchOperations =
            new HashMap<Thread, ArrayList<ContentProviderOperation>>();

    private boolean isBatching() {
        synchronized(batchingThreads) {
            return batchingThreads.containsKey(Thread.currentThread()) && batchingThreads.get(Thread.currentThread());
        }
    }

    private Uri appendLockSegment(Uri uri, String segment, String ending){
        String firstPathSegment = "/" + uri.getPathSegments().get(0);
        String newFirstPathSegment = segment + "/" + uri.getPathSegments().get(0) + ending;
        return Uri.parse(uri.toString().replaceFirst(Pattern.quote(firstPathSegment), Matcher.quoteReplacement(newFirstPathSegment)));
    }

    /** CACHE METHODS **/

    private List<Object> savedItems = new ArrayList<Object>();

    /**
     * Adds without checking for an earlier entry, unlike addObjects, so the same instance can be
     * held twice.
     */
    public void addObject(Object model){
        synchronized (ProviderClient.class){
            savedItems.add(model);
        }
    }

    /**
     * Adds only instances not already cached. Repeats inside models itself are not filtered out.
     */
    public void addObjects(List<?> models){
        synchronized (ProviderClient.class){
            savedItems.addAll(excludeSaved(models));
        }
    }

    public <E> List<E> filterNew(List<E> models){
        synchronized (ProviderClient.class){
            return excludeSaved(models);
        }
    }

    /**
     * True when the model is not in the cache by reference.
     */
    public boolean isNew(Object model){
        synchronized (ProviderClient.class){
            return excludeSaved(Arrays.asList(model)).size() == 1;
        }
    }

    /**
     * Callers must hold the ProviderClient.class monitor. Membership is by reference (==), not
     * equals, so an equal but distinct object counts as new. With an empty cache, the argument
     * list itself is returned. Otherwise a new list is built in input order, at a cost of models
     * times cached items.
     */
    private <E> List<E> excludeSaved(List<E> models){
        if (savedItems.size() > 0) {
            List<E> filtered = new ArrayList<E>();
            for (E item : models) {
                boolean exists = false;
                for (Object item2 : savedItems){
                    if (item2 == item){
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    filtered.add(item);
                }
            }
            return filtered;
        } else {
            return models;
        }
    }
}
