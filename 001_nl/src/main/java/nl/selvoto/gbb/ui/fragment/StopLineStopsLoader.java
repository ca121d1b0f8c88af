/*
 * Loads the line stops of the single stop held by the fragment's stopRepository and sorts them by
 * line number with LineStopComparator. setupData registers this loader as a dependent of that
 * repository. getUris adds the Disturbance table's content URI to the inherited map, so the list
 * is tied to disturbance data as well as stop data.
 */
package nl.selvoto.gbb.ui.fragment;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.InvalidateListener;

import nl.selvoto.travelkit.model.Disturbance;
import nl.selvoto.travelkit.model.LineStop;

class StopLineStopsLoader extends AbstractListLoader
{
    final GbbStopDetailListFragment fragment;

    StopLineStopsLoader(GbbStopDetailListFragment fragment, Context context, InvalidateListener dependable, Class model)
    {
        super(context, dependable, model);
        this.fragment = fragment;
    }

    @Override
    protected HashMap<Uri, Boolean> getUris()
    {
        HashMap<Uri, Boolean> uris = super.getUris();
        uris.put(MetaTable.forClass(Disturbance.class).getContentUri(), true);
        return uris;
    }

    @Override
    public Object loadData()
    {
        return loadStopLineStops();
    }

    public List<LineStop> loadStopLineStops()
    {
        List<LineStop> lineStops;
        // Until the stop model has loaded, returns an empty list instead of querying.
        if (fragment.stopRepository.getModel() != null)
        {
            lineStops = fragment.lineStopLoader.query("stop_id = ?", fragment.stopRepository.getModelId()).list();
            Collections.sort(lineStops, new LineStopComparator(this));
        }
        else
        {
            lineStops = new ArrayList<LineStop>();
        }
        return lineStops;
    }
}
