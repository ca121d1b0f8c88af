/*
 * Runs several LocationSearch threads as one background task and hands the merged list to
 * onResults. doInBackground waits for the given delay, starts every search and joins them. It then
 * merges the results, sorts them with DistanceComparator and drops near duplicates. cancelAll
 * stops both the task and its searches.
 */
package nl.selvoto.travelkit.search;

import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.nortavel.kit.util.GeoDistance;
import nl.selvoto.travelkit.model.TravelLocation;

public abstract class LocationSearchTask extends AsyncTask<LocationSearch, Void, List<TravelLocation>> {

    public static final String TAG = LocationSearchTask.class.getSimpleName();

    private List<LocationSearch> searches;
    private DistanceComparator comparator;
    private long delay;

    public LocationSearchTask(double latitude, double longitude, long delay) {
        this.delay = delay;
        comparator = new DistanceComparator(latitude, longitude);
        // Copy-on-write lets cancelAll walk the list from another thread while doInBackground is
        // still filling it.
        searches = new CopyOnWriteArrayList<>();
    }

    public void runSearch(LocationSearch search) {
        // Below this API level nothing is executed and onResults is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The trailing null arrives as a second parameter, and doInBackground removes it.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, search, null);
        }
    }

    @Override
    protected List<TravelLocation> doInBackground(LocationSearch... params) {

        Collections.addAll(searches, params);

        searches.removeAll(Collections.singletonList(null));

        List<TravelLocation> results = new ArrayList<>();

        // A task cancelled during this delay starts no search and returns an empty list.
        SystemClock.sleep(delay);

        if (!isCancelled()) {
            for (LocationSearch search : searches) {
                search.start();
            }

            for (LocationSearch search : searches) {
                try {
                    search.join();
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes each later join throw at once, so
                    // searches still running add whatever results they hold at that moment.
                    Thread.currentThread().interrupt();
                }
            }

            for (LocationSearch search : searches) {
                results.addAll(search.getResults());
            }

            Collections.sort(results, comparator);
        }

        if (searches.size() > 1) {
            // drop results lying within 30 m of a used, current or stored (type 10) location
            List<TravelLocation> discarded = new ArrayList<>();

            for (TravelLocation location : results) {
                if (location.getTimesUsed() > 0 || location.isCurrentLocation() || location.getType() == 10) {
                    for (TravelLocation imposter : results) {
                        // Because && binds tighter than ||, a candidate is either an unused,
                        // non-stored, non-current location not yet discarded, or any non-stored
                        // location when the anchor is stored (type 10). A location never matches
                        // itself. E.g. a result used twice that lies 20 m from a stored location
                        // is dropped.
                        if (imposter.getTimesUsed() == 0 && imposter.getType() != 10 && !imposter.isCurrentLocation()  && !discarded.contains(imposter) || location.getType() == 10 && imposter.getType() != 10) {
                            GeoDistance distance = new GeoDistance(location.getLat(), location.getLon(), imposter.getLat(), imposter.getLon());
                            if (distance.getDistanceMeters() <= 30) {
                                discarded.add(imposter);
                            }
                        }
                    }

                }
            }

            results.removeAll(discarded);
        }

        return results;
    }

    @Override
    protected void onPostExecute(List<TravelLocation> result) {
        deliverResults(result);
    }

    protected void deliverResults(List<TravelLocation> result) {
        if (!isCancelled()) {
            onResults(result);
        }
    }

    public void cancelAll() {
        for (LocationSearch search : searches) {
            if (search != null) {
                search.cancel();
            }
        }
        cancel(true);
    }

    protected abstract void onResults(List<TravelLocation> result);
}
