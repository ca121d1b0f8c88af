package nl.selvoto.travelkit.ui.fragment;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Loads markers for the visible map area off the UI thread and redraws shortly after.
 */
public class LocationLoadTask extends AsyncTask {

	private CameraPosition cameraPosition;
	final MMMapFragment fragment;

	protected LocationLoadTask(MMMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadLocations(Arrays.copyOf(params, params.length, Double[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showLocations((List<TravelLocation>) result);
	}

	/**
	 * The camera position is read here on the UI thread, because doInBackground must not touch the
	 * map.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		cameraPosition = fragment.mapView.getMap().getCameraPosition();
	}

	protected List<TravelLocation> loadLocations(Double... params) {
		// short pause before loading
		SystemClock.sleep(250);

		List<TravelLocation> locations = new ArrayList<TravelLocation>();

		// Below zoom 14 nothing is loaded, and the stored bounds keep their previous values.
		if (cameraPosition.zoom >= 14.0F) {
			// coordinates of the visible area
			double left = params[0];
			double top = params[1];
			double right = params[2];
			double bottom = params[3];
			double width = right - left;
			double height = bottom - top;

			if (cameraPosition.zoom >= 18.0F) {
				// enlarge the area to avoid reloading on small moves
				left -= width;
				right += width;
				top -= height;
				bottom += height;
			} else if (cameraPosition.zoom >= 17.0F) {
				// enlarge the area by half to avoid reloading on small moves
				left -= width / 2;
				right += width / 2;
				top -= height / 2;
				bottom += height / 2;
			}

			fragment.loadedSouth = left;
			fragment.loadedNorth = right;
			fragment.loadedWest = top;
			fragment.loadedEast = bottom;

			fragment.queryTravelLocations(locations, right, top, left, bottom);
		}

		return locations;
	}

	protected void showLocations(List<TravelLocation> result) {

		// A non-empty result with just the markers' locations leaves them untouched; any other
		// result replaces them, so locations that are no longer found (e.g. of an unchecked POI
		// category) go.
		if (result.size() > 0 && result.size() == fragment.travelLocations.size() && fragment.travelLocations.containsAll(result)) {
			// no update necessary
		} else {
			// updating markers
			fragment.travelLocations.clear();
			fragment.travelLocations.addAll(result);
		}

		// The redraw runs 100 ms later on the fragment's handler.
		fragment.handler.postDelayed(new ShowLocationsRunnable(this), 100);
	}

	/**
	 * Checks if the fragment's location task is still running.
	 * 
	 * @return true if the task has not finished and has not been canceled
	 */
	public boolean isActive() {
		return fragment.stopsTask.getStatus() != Status.FINISHED && !fragment.stopsTask.isCancelled();
	}
}
