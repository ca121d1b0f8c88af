/*
 * Loads every LineStop marked starred through the fragment's lineStopLoader. This serves the
 * fragment's default list source, used when the source is neither STOP nor NEARBY. Rows come back
 * in query order, without the line-number sort.
 */
package nl.selvoto.gbb.ui.fragment;

import android.content.Context;

import java.util.List;

import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.InvalidateListener;

import nl.selvoto.travelkit.model.LineStop;

class StarredLineStopsLoader extends AbstractListLoader
{
    final GbbStopDetailListFragment fragment;

    StarredLineStopsLoader(GbbStopDetailListFragment fragment, Context context, InvalidateListener dependable, Class model)
    {
        super(context, dependable, model);
        this.fragment = fragment;
    }

    @Override
    public Object loadData()
    {
        return loadStarredLineStops();
    }

    public List<LineStop> loadStarredLineStops()
    {
        return fragment.lineStopLoader.query("starred = ?", true).list();
    }
}
