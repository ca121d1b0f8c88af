/*
 * Calls DisruptionSync.syncDisruptions for a TabbedDepartureActivity on an AsyncTask background
 * thread and returns null; onPostExecute is not overridden, so no UI-thread work follows.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import nl.selvoto.travelkit.planner.DisruptionSync;

class RunInBackgroundTask extends AsyncTask<Void, Void, Void>
{
    final TabbedDepartureActivity source;

    RunInBackgroundTask(TabbedDepartureActivity source)
    {
        super();
        this.source = source;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return runTask(params);
    }

    protected Void runTask(Void... params)
    {
        DisruptionSync.syncDisruptions(source);
        return null;
    }
}
