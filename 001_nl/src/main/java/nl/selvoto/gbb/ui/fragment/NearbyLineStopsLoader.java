/*
 * Builds the line-stop list for the nearby view of GbbStopDetailListFragment, which creates this
 * loader only on its NEARBY path. loadData finds the stops around the current user's position
 * through StopFinder and the fragment's stopLoader. It then loads every LineStop whose stop is
 * among the first 20 found, using the fragment's lineStopLoader with its included stop, line, mode
 * and passing times. setupData sets both loaders before it builds this one.
 */
package nl.selvoto.gbb.ui.fragment;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.InvalidateListener;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.planner.StopFinder;

class NearbyLineStopsLoader extends AbstractListLoader
{
    final GbbStopDetailListFragment fragment;

    NearbyLineStopsLoader(GbbStopDetailListFragment fragment, Context context, InvalidateListener dependable, Class model)
    {
        super(context, dependable, model);
        this.fragment = fragment;
    }

    @Override
    public Object loadData()
    {
        return loadNearbyLineStops();
    }

    public List<LineStop> loadNearbyLineStops()
    {
        // Uses the same position and search box as refreshView in the fragment, so the stops
        // queried here match those whose lines were requested.
        final List<Stop> nearbyStops = StopFinder.findStops(TravelKitApplication.getCurrentUser(getContext()).getLat(),TravelKitApplication.getCurrentUser(getContext()).getLon(), 0.004054054054054054, 0.004054054054054054, fragment.stopLoader);

        List<LineStop> lineStops;
        // A null or empty stop result gives an empty list rather than null, and no query is run.
        if (nearbyStops == null || nearbyStops.size() == 0)
        {
            Logger.debug("StopDetailListFragment", "amount of stops nearby: 0");
            lineStops = new ArrayList<LineStop>();
        }
        else
        {
            Logger.debug("StopDetailListFragment", "amount of stops nearby: " + nearbyStops.size());

            //at most the first 20 nearby stops are used
            final int stopSizeMax = nearbyStops.size();
            // Caps the id array at 20, so 35 nearby stops give 20 ids and 7 stops give 7. The ids
            // keep StopFinder's order, and that order decides which stops remain.
            final Object[] stopIds = new Object[(stopSizeMax > 20) ? 20 : stopSizeMax];
            for (int i = 0; i < stopIds.length; i++)
            {
                if (i < 20)
                {
                    stopIds[i] = nearbyStops.get(i).getId();
                }
            }

            // Binds the whole id list to the single IN placeholder. The result is not sorted here,
            // unlike the single-stop list.
            lineStops = fragment.lineStopLoader.query("stop_id IN ?", Arrays.asList(stopIds)).list();

            Logger.debug("StopDetailListFragment", "size: " + lineStops.size());
        }

        return lineStops;
    }
}
