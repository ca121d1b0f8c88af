/*
 * Content observer that caches a query result and tells a listener when freshly loaded data
 * differs. observe() primes the cache and then registers for the URIs from getUris. Each change
 * re-runs loadData through refresh and compares the result with the cache, either by equals or,
 * with deepCompare, also down the joined columns of a TableNode tree. On a difference it refreshes
 * the dependents and calls invalidateView. After setThrottle, bursts of changes collapse into one
 * posted DelayedChangeTask, which clears the shared delayPending flag.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.meta.MetaColumn;

public abstract class QueryObserver<Q> extends ContentObserver {
    private final static String TAG = QueryObserver.class.getSimpleName();
    private static final int THROTTLE_DELAYS_MS[] = new int[] { 0, 100, 100, 250, 1000, 2000 };
    private final List<QueryObserver<?>> dependents;
    protected Q cachedData;
    private String queryFilter = "";
    private final Context context;
    private final InvalidateListener listener;
    /**
     * Time of the last immediate throttled notification. It starts at 0, so the first throttled
     * change always notifies at once.
     */
    private long lastChangeTime = 0;
    /**
     * Package-private so DelayedChangeTask can clear it. It stays true from posting until the task
     * has run.
     */
    boolean delayPending = false;
    private boolean throttled = false;
    private boolean deepCompare = false;
    /**
     * Throttle window in milliseconds, subtracted from the current time in onChange.
     */
    private int throttleLevel = 0;

    public QueryObserver(Context context, InvalidateListener listener) {
        // new Handler() binds to the constructing thread's Looper, so change callbacks and delayed
        // tasks run on that thread.
        super(new Handler());
        this.context = context;
        this.listener = listener;
        dependents = new ArrayList<QueryObserver<?>>();
    }

    public QueryObserver<Q> observe() {
        // Primes cachedData before registering, so the first change is compared with real data.
        // The result is ignored, so observe() never calls the listener.
        refresh(false);
        registerObservers();
        return this;
    }

    public void stop() {
        unregisterObservers();
    }

    protected void registerObservers() {
        for (Map.Entry<Uri, Boolean> entry : getUris().entrySet()) {
            // The Boolean is notifyForDescendants for that URI.
            context.getContentResolver().registerContentObserver(entry.getKey(), entry.getValue(), this);
        }
    }

    protected void unregisterObservers() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    /**
     * Duplicates are rejected by equals, so each dependent is refreshed at most once per change.
     */
    public void addDependent(QueryObserver<?> ro) {
        if(!dependents.contains(ro)) {
            dependents.add(ro);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        if(!throttled) {
            notifyListener();
        } else {
            // Changes within the throttle window are collapsed into one delayed re-check
            long windowStart = Calendar.getInstance().getTimeInMillis() - throttleLevel;
            // windowStart is now less the throttle. With a 500 ms throttle, a last
            // notification at 1000 and a change at 1200 give windowStart 700, so one task is posted 300
            // ms later, at 1500. Other changes are dropped while delayPending holds.
            if(lastChangeTime > windowStart && !delayPending) {
                delayPending = true;
                new Handler().postDelayed(new DelayedChangeTask(this, selfChange), lastChangeTime - windowStart);
            } else if(lastChangeTime <= windowStart) {
                lastChangeTime = Calendar.getInstance().getTimeInMillis();
                notifyListener();
            }
        }
    }

    private void notifyListener() {
        // Refresh runs even with no listener, which keeps cachedData and the dependents current.
        if(refresh(false) && listener != null) {
            listener.invalidateView();
        }
    }

    /**
     * Only turns throttling on. Nothing shown turns it back off.
     */
    public void setThrottle(int throttleLevel) {
        this.throttleLevel = throttleLevel;
        this.throttled = true;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * force seeds notify, but any non-null old or new data overwrites it. Force survives only when
     * both are null: cached null, loaded null and force true give true.
     */
    public boolean refresh(boolean force) {
        Q newData = loadData();
        boolean notify = force;
        if(deepCompare)  {
            // The same force rule applies inside valueChanged, which starts from notify.
            notify = valueChanged(getTargetClass(), cachedData, newData, new TableNode(getTargetClass(), getQueryFilter()), notify);
            cachedData = newData;
            if(notify) {
                // Dependents refresh themselves with force false. Their results are ignored, so
                // their listeners are not called from here.
                for(QueryObserver<?> ro : dependents) {
                    ro.refresh(false);
                }
            }
        } else {
            if(cachedData != null){
                if(cachedData.equals(newData)) {
                    notify = false;
                } else {
                    notify = true;
                }
            } else {
                if(newData != null) {
                    notify = true;
                }
            }
            cachedData = newData;
            if(notify) {
                for(QueryObserver<?> ro : dependents) {
                    ro.refresh(false);
                }
            }
        }

        return notify;
    }

    // When the data itself is equal, the values of the joined columns are compared recursively
    private boolean valueChanged(Class<?> type, Object oldData, Object newData, TableNode tableNode, boolean changed) {
        // Same rule as the shallow path: the result of equals wins, and the passed value survives
        // only when both sides are null.
        if(oldData != null) {
            changed = !oldData.equals(newData);
        } else {
            if(newData != null) changed = true;
        }

        if(!changed) {
            if(tableNode != null && tableNode.getChildren().size() > 0) {
                for(TableNode node : tableNode.getChildren()) {
                    MetaColumn column = node.getColumn();
                    // This branch runs only when the lists compared equal, and List equality
                    // implies equal sizes, so newData.get(i) stays in range.
                    if(oldData instanceof List) {
                        for(int i = 0; i < ((List) oldData).size(); i++) {
                            if(changed || valueChanged(column.getTargetTable().getEntityClass(), column.getValue(((List) oldData).get(i)), column.getValue(((List) newData).get(i)), node, changed)) {
                                changed = true;
                                // Leaves only the list loop. Later children still pass through the
                                // short-circuit on changed, which keeps it true.
                                break;
                            } else {
                                changed = false;
                            }
                        }
                    } else {
                        if (changed || valueChanged(column.getTargetTable().getEntityClass(), column.getValue(oldData), column.getValue(newData), node, changed)) {
                            changed = true;
                            // In the single-object case the first changed child ends the whole
                            // scan.
                            break;
                        } else {
                            changed = false;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Walks the join tree depth first and adds each joined table's content URI to uris.
     */
    protected void collectUris(Class<?> type, HashMap<Uri, Boolean> uris, TableNode tableNode) {
        if(tableNode.getChildren().size() > 0) {
            for(TableNode node : tableNode.getChildren()) {
                MetaColumn column = node.getColumn();
                // The check keeps an earlier entry, such as a top-level URI registered with true,
                // from being overwritten with false.
                if(!uris.containsKey(column.getTargetTable().getContentUri())) {
                    uris.put(column.getTargetTable().getContentUri(), false);
                }
                collectUris(column.getTargetTable().getEntityClass(), uris, node);
            }
        }
    }

    public Q getCachedData() {
        return cachedData;
    }

    protected String getQueryFilter() {
        return queryFilter;
    }

    /**
     * Maps each URI to its notifyForDescendants flag. registerObservers reads it once per
     * observe().
     */
    protected abstract HashMap<Uri, Boolean> getUris();

    protected abstract Class<?> getTargetClass();

    /**
     * Called by refresh. During change callbacks it runs on the Handler's thread.
     */
    public abstract Q loadData();

    public boolean isDeepCompare() {
        return deepCompare;
    }
}
