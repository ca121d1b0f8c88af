/*
 * Lists the weekday schedule of the detail screen's line stop as seven rows of text. setupView
 * binds an ArrayAdapter over the rows list and starts loader 0 for the LineStop. Its first
 * non-null result is kept in selectedLineStop; a schedule mutation is then queued and synced, and
 * loader 1 is started to read the stored Schedule for that line and stop. Each loader 1 result
 * refills the rows from the seven day columns, and refreshView notifies the adapter.
 */
package nl.selvoto.gbb.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.Schedule;
import nl.selvoto.travelkit.ui.fragment.StopLineDetailScheduleListFragment;

/**
 * The weekday schedule of the detail screen's line stop: loader 0 loads the line stop and asks the
 * lookup service for its schedule, loader 1 shows the stored schedule, one row per day.
 */
public class GbbStopLineDetailScheduleListFragment extends StopLineDetailScheduleListFragment
{
    /**
     * These are the Schedule column names in display order, Monday first. An index into this array
     * is also the day passed to dayName, so the two must stay in step.
     */
    private static final String[] DAYS = {"mMonday", "mTuesday", "mWednesday", "mThursday", "mFriday", "mSaturday", "mSunday"};
    /**
     * This is the adapter's backing list. It is cleared and refilled in place, never replaced,
     * because the ArrayAdapter holds this same instance.
     */
    private final List<String> rows = new ArrayList<String>();

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(Layout.stopline_schedule_detail_listfragment, container, false);
    }

    @Override
    protected void setupData()
    {
        // starring subscribes the line to disruptions once the push server knows the user
        pushSubscribed = TravelKitApplication.getCurrentUser(getActivity()).isDisruptionSyncEnabled();
    }

    @Override
    protected void setupView()
    {
        ((ListView) getView().findViewById(android.R.id.list)).setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // The adapter is set before any load, so refreshView can always cast it and notify it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void refreshView()
    {
        // Without a view there is no list to notify, so the refresh is skipped.
        if (getView() != null)
        {
            ((ArrayAdapter) ((ListView) getView().findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args)
    {
        // Id 0 loads the LineStop with its line and stop. Any other id builds the schedule query
        // from selectedLineStop, so it must only run after loader 0 has set it.
        if (id == 0)
        {
            return new ItemLoader<LineStop>(getActivity(), LineStop.class, getModelId(), "mLine,mStop");
        }
        return new ItemLoader<Schedule>(getActivity(), Schedule.class, new EntityLoader<Schedule>(getActivity(), Schedule.class)
                .query("line_id = ? AND stop_id = ?", selectedLineStop.getLine().getId(), selectedLineStop.getStop().getId()));
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result)
    {
        // A null LineStop result is ignored, and any earlier selection stays in place.
        if (loader.getId() == 0 && result.getData() != null)
        {
            selectedLineStop = (LineStop) result.getData();
            // The getLoader(1) check starts the schedule request and loader 1 only once; a later
            // LineStop result only replaces selectedLineStop.
            if (getLoaderManager().getLoader(1) == null)
            {
                requestSchedule();
                getLoaderManager().initLoader(1, null, this);
            }
        }
        else if (loader.getId() == 1 && result.getData() != null)
        {
            // Clearing first keeps the list at exactly one row per DAYS entry, seven in all, after
            // every reload.
            rows.clear();
            for (int day = 0; day < DAYS.length; day++)
            {
                // Each row is the Dutch day name followed by that column's value. For example, day
                // 0 gives "maandag: " followed by the value of mMonday.
                rows.add(dayName(day) + ": " + MetaTable.forClass(Schedule.class).getColumn(DAYS[day]).getValue(result.getData()));
            }
            invalidateView();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader)
    {
    }

    /** Queues the GET of the line stop's schedule (StopScheduleSync). */
    private void requestSchedule()
    {
        // The request carries the stop id, the line's lookup code under detoursId, and the line
        // id. The line id and stop id are the same two keys loader 1 queries Schedule by.
        JSONObject values = new JSONObject();
        try
        {
            values.put("stopId", selectedLineStop.getStop().getId());
            values.put("detoursId", selectedLineStop.getLine().getCode());
            values.put("lineId", selectedLineStop.getLine().getId());
        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        // Queues a Mutation for the Schedule class, stamped with the current time, and then starts
        // the sync that processes it.
        new EntityLoader<Mutation>(getActivity(), Mutation.class).addObject(new Mutation(0, Schedule.class, 0, 0, Calendar.getInstance(), false, values, null));
        SyncManager.startSync(getActivity());
    }

    private String dayName(int day)
    {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so indexes 0 to 5 map to MONDAY + day
        // and index 6 maps to SUNDAY. For example, day 2 gives 4, which is Wednesday.
        calendar.set(Calendar.DAY_OF_WEEK, day == 6 ? Calendar.SUNDAY : Calendar.MONDAY + day);
        // The day name is always Dutch, whatever the device locale; day 2, for example, gives
        // "woensdag".
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new java.util.Locale("nl"));
    }
}
