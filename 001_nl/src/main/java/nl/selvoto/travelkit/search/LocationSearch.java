/*
 * Base for one source of locations that runs on its own thread: run calls search and publishes the
 * returned list unless cancel came first, so a cancelled search keeps the empty list set in the
 * constructor.
 */
package nl.selvoto.travelkit.search;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;

public abstract class LocationSearch extends Thread {

    private boolean cancelled;

    List<TravelLocation> results;

    public LocationSearch() {
        results = new ArrayList<>();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        List<TravelLocation> results = search();

        if (!cancelled) {
            this.results = results;
        }
    }

    public List<TravelLocation> getResults() {
        return results;
    }

    protected abstract List<TravelLocation> search();

}
