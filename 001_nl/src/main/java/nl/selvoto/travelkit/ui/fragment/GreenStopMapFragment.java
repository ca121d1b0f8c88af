/*
 * Shows green stops as map markers and opens walk details when one is picked. setupData turns on
 * the activity spinner and starts a startup task. setupView starts loader 1, a ListLoader of
 * GreenStop rows that also watches the walk-stop link table. handleLoadResult replaces the stop
 * list, hides the spinner and invalidates the view, and refreshView then places the markers and
 * zooms in once. onLocationSelected finds the stop by id and either opens the detail activity
 * straight away or first asks the user which walk to show.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;
import nl.selvoto.travelkit.model.GreenWalkGreenStop;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.GreenStopLoader;
import nl.selvoto.travelkit.ui.activity.GreenWalkDetailActivity;

public class GreenStopMapFragment extends MMMapFragment implements OnLocationSelectedListener {
	/**
	 * Replaced as a whole by each result of loader 1 and empty until the first one arrives, so the
	 * markers set in setupView may be none.
	 */
	List<GreenStop> stops = new ArrayList<GreenStop>();
	/**
	 * Set the first time stops are available, so later refreshes leave the camera where it is.
	 */
	private boolean centered;

	public GreenStopMapFragment() {
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
		handleLoadResult(loader, data);
	}

	@Override
	protected void setupData() {
		super.setupData();
		getModelActivity().setProgressBarIndeterminateVisibility(true);
		new StartupDataTask(this).start();
	}

	@Override
	protected void setupView() {
		super.setupView();

		resetMap(false);

		getLoaderManager().initLoader(1, null, this);

		setLocations(GreenStopLoader.toTravelLocations(getActivity(), stops));

		// set listeners
		setMarkerListener(this);
		getMapView().getMap().setOnInfoWindowClickListener(this);

		getMapView().getMap().setInfoWindowAdapter(new GreenStopInfoWindowAdapter(this));
	}

	@Override
	protected void refreshView() {
		super.refreshView();

		// center the map once, after the green stops have been loaded
		if (!centered && stops.size() > 0) {
			centered = true;

			setLocations(GreenStopLoader.toTravelLocations(getActivity(), stops));

			// Zooms to level 8 on the last stop in the loaded list.
			zoomToLatLng(new LatLng(stops.get(stops.size() - 1).getLatitude(), stops.get(stops.size() - 1).getLongitude()), 8.0F);
		}
	}

	@Override
	public void onLocationSelected(TravelLocation location) {
		GreenStop matchedStop = null;

		for (GreenStop stop : stops) {
			// The first stop whose id matches the selected location is used; if none matches,
			// nothing happens.
			if (stop.getId() == location.getId()) {
				matchedStop = stop;
				break;
			}
		}

		if (matchedStop != null) {
			Intent intent = new Intent(getModelActivity(), GreenWalkDetailActivity.class);
			intent.putExtra("green_stop_id", matchedStop.getId());

			List<GreenWalk> walks = GreenStopLoader.walksOfStop(matchedStop);

			// With no walks nothing opens; one walk opens directly; several show a picker that
			// gets the prepared intent and the walk list.
			if (walks.size() == 1) {
				intent.putExtra(ModelActivity.MODEL_ID, walks.get(0).getId());
				intent.putExtra(ModelActivity.MODEL_LOCAL_ID, walks.get(0).getLocalId());
				startActivity(intent);
			} else if (walks.size() > 1) {
				CharSequence[] items = new CharSequence[walks.size()];

				for (int i = 0; i < items.length; i++) {
					// Items follow the order of walks, so the picked index leads back to its walk.
					items[i] = walks.get(i).getTitle() + " " + walks.get(i).getSubtitle();
				}

				new AlertDialog.Builder(getActivity()).setItems(items, new WalkPickerClickListener(this, intent, walks))
						.setTitle(StringResourceIds.which_walk).create().show();
			}
		}
	}

	@Override
	public Loader<LoaderResult> onCreateLoader(int id, Bundle bundle) {
		Loader<LoaderResult> loader = null;

		switch (id) {
		case 1:
			// Id 1 is the only loader this class creates itself; other ids go to the superclass.
			ListLoader<GreenStop> stopLoader = new ListLoader<GreenStop>(getActivity(), GreenStop.class, new GreenStopsQuery(this));
			// a stop's walks come with the links, which are stored after the stops
			stopLoader.addObservedUri(MetaTable.forClass(GreenWalkGreenStop.class).getContentUri());
			loader = stopLoader;
			break;
		default:
			loader = super.onCreateLoader(id, bundle);
			break;
		}
		return loader;
	}

	public void handleLoadResult(Loader<LoaderResult> loader, LoaderResult data) {
		switch (loader.getId()) {
		case 1:

			// Replaces the whole list, then hides the spinner that setupData turned on.
			stops = (List) data.getResult();

			getModelActivity().setProgressBarIndeterminateVisibility(false);

			invalidateView();
			break;
		default:
			// Results of loaders other than id 1 go to the superclass's handler.
			super.onLoadFinished(loader, data);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult> loader) {
		super.onLoaderReset(loader);
	}

}
