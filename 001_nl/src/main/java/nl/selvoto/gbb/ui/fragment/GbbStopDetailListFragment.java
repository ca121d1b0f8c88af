package nl.selvoto.gbb.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import me.nortavel.kit.widget.ModelListAdapter;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.observer.ModelLoader;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.feed.PassingTimesParser;
import nl.selvoto.gbb.feed.StopSync;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.planner.StopFinder;
import nl.selvoto.travelkit.ui.fragment.ListSource;
import nl.selvoto.travelkit.ui.fragment.StopLineListFragment;

/**
 * Shows line stops for one stop, for the stops near the user, or for the starred line stops,
 * chosen by the "source" argument.
 */
public class GbbStopDetailListFragment extends StopLineListFragment
{
    //whether the lines of the nearby stops have been requested
    private boolean nearbyLoaded = false;



    /**
     * The ListSource code is stored under "source", and setupData and refreshView read it back.
     * Any code other than STOP or NEARBY falls to the starred list.
     */
    public static StopLineListFragment newInstance(ListSource source)
    {
        StopLineListFragment fragment = new GbbStopDetailListFragment();
        final Bundle args = new Bundle();
        args.putInt("source", source.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupData()
    {
        // Fetches each LineStop with its stop and line, and the line's mode and passing times.
        lineStopLoader = new EntityLoader<LineStop>(getActivity(), LineStop.class).include("mStop,mLine(mMode,mPassingTimes)");
        syncStatus = new MutationQueue(getActivity(), this);
        if(getArguments().getInt("source") == ListSource.STOP.getCode())
        {
            stopRepository = new ModelLoader<Stop>(getActivity(), this, Stop.class, getModelId(), getModelLocalId());
            lineStopRepository = new StopLineStopsLoader(this, getActivity(), this, LineStop.class);
            // StopLineStopsLoader reads stopRepository's data, so it is registered as a dependent
            // of that loader.
            stopRepository.addDependent(lineStopRepository);
            addOrmObserver(stopRepository);
            addOrmObserver(lineStopRepository);
            StopSync.requestStopLines(getActivity(), syncStatus, stopRepository.getModel());
        }
        else if(getArguments().getInt("source") == ListSource.NEARBY.getCode())
        {
            // Queues the nearby-stops request before the loaders exist. refreshView waits until
            // this queue has nothing waiting or pending before asking for the lines of those
            // stops.
            insertMutation(TravelKitApplication.getCurrentUser(getActivity()).getLat(),TravelKitApplication.getCurrentUser(getActivity()).getLon());
            // stopLoader is set only on this path, and both refreshView and NearbyLineStopsLoader
            // pass it to StopFinder.
            stopLoader = new EntityLoader<Stop>(getActivity(),Stop.class);
            lineStopRepository = new NearbyLineStopsLoader(this, getActivity(), this, LineStop.class);
            addOrmObserver(lineStopRepository);
        }
        else
        {
            lineStopRepository = new StarredLineStopsLoader(this, getActivity(), this, LineStop.class);
            addOrmObserver(lineStopRepository);
        }
    }

    @Override
    public void fetchTimes(LineStop lineStop)
    {
    }

    @Override
    public void fetchDelays(LineStop lineStop)
    {
    }

    @Override
    protected void setupView()
    {
        super.setupView();
    }

    @Override
    protected void refreshView()
    {
        super.refreshView();

        /**
         * The nearby stops are requested in setupData. Once no mutations
         * are waiting or pending anymore, the lines of the nearby stops are
         * requested, only once.
         */
        if (getArguments().getInt("source") == ListSource.NEARBY.getCode() && !syncStatus.isWaiting() && syncStatus.pendingCount() == 0 && !nearbyLoaded)
        {
            // Set before the requests go out, so the lines are requested at most once per fragment
            // instance.
            nearbyLoaded = true;

            /**
             * Request the nearby stop lines when the Mutation that fetched the nearby stops has been
             * synced and applied to the database
             */
            final List<Stop> stops = StopFinder.findStops(TravelKitApplication.getCurrentUser(getActivity()).getLat(),TravelKitApplication.getCurrentUser(getActivity()).getLon(), 0.004054054054054054, 0.004054054054054054, stopLoader);
            for (Stop stop : stops)
            {
                // Stops without a code, or whose code is the literal text "null", are skipped.
                if(stop.getCode() != null && ! stop.getCode().equals("null"))
                    StopSync.requestStopLines(getActivity(), syncStatus, stop);
            }
        }
        updateEmptyText();
    }

    @Override
    protected void onItemBound(int position, View view)
    {

        View llLineInfo = view.findViewById(R.id.rlLineInfo);
        ImageView star = (ImageView) llLineInfo.findViewById(R.id.imgvStarred);
        star.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onStarClick(view);
            }
        });

        // The star is left unchanged while the list has no data.
        if(lineStopRepository != null && lineStopRepository.getModels() != null) {
            if (lineStopRepository.getModels().get(position).getStarred()) {
                star.setImageResource(R.drawable.ic_fav);
            } else {
                if(lineStopRepository != null && lineStopRepository.getModels() != null) {
                    star.setImageResource(R.drawable.ic_fav_disabled);
                }
            }
        }

    }

    /**
     * Enqueuing on syncStatus lets refreshView see the request as waiting or pending until it has
     * been handled.
     */
    public void insertMutation(double lat, double lng) {


        EntityLoader<Mutation> mutationEntityLoader = new EntityLoader<Mutation>(getActivity(), Mutation.class);
        Mutation request = StopSync.requestNearbyStops(getActivity(), lat, lng);
        syncStatus.enqueue(request);



    }

    @Override
    public void onClick(LineStop lineStop, ModelListAdapter<LineStop> adapter) {
        super.onClick(lineStop, adapter);
    }

    public void onStarClick(View view) {
        PassingTimesParser.onStarClick(view, this, getActivity());
    }
}
