/*
 * Flips the starred flag of one LineStop on a background thread, then, on the main thread,
 * notifies observers of that stop's content URI and redraws the fragment. The raw AsyncTask types
 * are bridged by casts in doInBackground and onPostExecute.
 */
package nl.selvoto.gbb.feed;

import android.content.Context;
import android.os.AsyncTask;

import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.planner.FavoriteHelper;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.ui.fragment.StopLineListFragment;

final class StopToggleTask extends AsyncTask
{
    final Context context;
    final StopLineListFragment fragment;

    StopToggleTask(Context context, StopLineListFragment fragment)
    {
        super();
        this.context = context;
        this.fragment = fragment;
    }

    protected LineStop toggleStarred(LineStop... lineStops)
    {
        // Only the first stop passed in is toggled; further elements are ignored.
        boolean isFavorite = lineStops[0].getStarred();
        FavoriteHelper.setFavorite(context, lineStops[0], !isFavorite);
        return lineStops[0];
    }

    protected void onStarToggled(LineStop lineStop)
    {
        // Notifies the URI of this single LineStop so observers of that row reload.
        context.getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getUri(lineStop), null);
        this.fragment.invalidateView();
        super.onPostExecute(lineStop);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast holds because onStarClick executes the task with a LineStop array.
        return toggleStarred(((LineStop[]) params));
    }

    @Override
    protected void onPostExecute(Object object)
    {
        onStarToggled((LineStop)object);
    }
}
