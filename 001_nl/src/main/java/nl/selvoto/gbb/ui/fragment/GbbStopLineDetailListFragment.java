/*
 * Shows one line stop on the detail screen, with the disturbance of its line. setupData prepares
 * the holder, and setupView starts loader 0, which reads the LineStop with its line and stop. When
 * loader 0 delivers a stop, the fragment queues a sync mutation for the line's disturbances and
 * starts loader 1, which reads the stored Disturbance by parent line id. refreshView writes the
 * line and stop texts from the held stop, and the disturbance result fills the warning texts.
 */
package nl.selvoto.gbb.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.Disturbance;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.ui.activity.StopLineDetailActivity;
import nl.selvoto.travelkit.ui.fragment.LineStopHolder;
import nl.selvoto.travelkit.ui.fragment.StopLineDetailListFragment;

/**
 * The line stop of the detail screen's model id: its line, destination and stop (loader 0), and the
 * line's disturbance from the transit API (loader 1).
 */
public class GbbStopLineDetailListFragment extends StopLineDetailListFragment
{
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(Layout.stopline_detail_listfragment, container, false);
    }

    @Override
    protected void setupData()
    {
        // starring subscribes the line to disruptions once the push server knows the user
        pushSubscribed = TravelKitApplication.getCurrentUser(getActivity()).isDisruptionSyncEnabled();
        // The holder starts empty, so refreshView writes nothing and loader 1 is not created until
        // loader 0 has delivered a stop.
        stopData = new LineStopHolder();
    }

    @Override
    protected void setupView()
    {
        // Only loader 0 starts here, because loader 1 needs the stop's line id, and onLoadFinished
        // starts it once that id is known.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void refreshView()
    {
        // Both checks are needed: before loader 0 finishes there is no stop, and once the view is
        // gone there are no texts to write.
        if (stopData.stop != null && getView() != null)
        {
            ((TextView) getView().findViewById(android.R.id.text1)).setText(stopData.stop.getLine().getLineNumber() + " " + stopData.stop.getLine().getDestination());
            ((TextView) getView().findViewById(android.R.id.text2)).setText(stopData.stop.getStop().getTitle());
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args)
    {
        // Id 0 loads the LineStop with its mLine and mStop relations. Any other id is the
        // disturbance loader, which dereferences stopData.stop, so it must only be created after
        // loader 0 has given a stop.
        if (id == 0)
        {
            return new ItemLoader<LineStop>(getActivity(), LineStop.class, getModelId(), "mLine,mStop");
        }
        return new ItemLoader<Disturbance>(getActivity(), Disturbance.class,
                new EntityLoader<Disturbance>(getActivity(), Disturbance.class).query("parent_line_id = ?", stopData.stop.getLine().getId()));
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result)
    {
        if (loader.getId() == 0)
        {
            // A null result leaves stopData.stop null, so the activity shows the line stop as
            // unstarred.
            stopData.stop = (LineStop) result.getData();
            ((StopLineDetailActivity) getActivity()).setStarred(stopData.stop != null && stopData.stop.getStarred());
            // The getLoader(1) == null check starts the request and loader 1 only once per
            // fragment; a later result from loader 0 only replaces the held stop.
            if (stopData.stop != null && getLoaderManager().getLoader(1) == null)
            {
                requestDisturbances();
                getLoaderManager().initLoader(1, null, this);
            }
        }
        else if (result.getData() != null && getView() != null)
        {
            // The push message and remark are read through the ORM's column metadata.
            // String.valueOf turns a null column value into the text "null".
            MetaTable<Disturbance> table = MetaTable.forClass(Disturbance.class);
            ((TextView) getView().findViewById(Id.txtvWarningTitle)).setText(String.valueOf(table.getColumn("mPushMessage").getValue(result.getData())));
            ((TextView) getView().findViewById(Id.txtvWarningDescription)).setText(String.valueOf(table.getColumn("mRemark").getValue(result.getData())));
        }
        // This runs after either loader, even when the disturbance result is null or the view is
        // gone.
        invalidateView();
    }

    /** Queues the GET of the line's disturbances (TransitApiSync). */
    private void requestDisturbances()
    {
        // The mutation's values hold only the line's code, which is its detoursId at the lookup
        // service.
        JSONObject values = new JSONObject();
        try
        {
            values.put("line", stopData.stop.getLine().getCode());
        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        // A Mutation for the Disturbance class, with zero ids and the current time, is added to
        // the mutation table. startSync then runs the sync, and Disturbance's handler is
        // TransitApiSync.
        new EntityLoader<Mutation>(getActivity(), Mutation.class).addObject(new Mutation(0, Disturbance.class, 0, 0, Calendar.getInstance(), false, values, null));
        SyncManager.startSync(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader)
    {
    }
}
