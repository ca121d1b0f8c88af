/*
 * Shows one line stop: its line title, icon, destination, up to three next passing times, and a
 * map with the stop and the line's current vehicle positions. Data arrives through a chain of
 * numbered loaders. Loader 0 loads the LineStop, which then starts loader 1 to sync positions.
 * Loader 1 starts or restarts loader 2 for the positions once its mutation group completes, and
 * loader 3 is started when no passing times are stored. Each result updates shared fields
 * (selectedStop, syncStatus, linePositions, timeTexts) and calls invalidateView, and refreshView
 * then writes those fields into the views and map markers.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.MutationLoader;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.Line;
import nl.selvoto.travelkit.model.LinePosition;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PassingTime;
import nl.selvoto.travelkit.planner.FavoriteHelper;
import nl.selvoto.travelkit.planner.MarkerFactory;
import nl.selvoto.travelkit.planner.TransportModeLabels;
import nl.selvoto.travelkit.ui.activity.LinePositionShowActivity;
import nl.selvoto.travelkit.ui.activity.StopLineDetailActivity;

/**
 * Fragment for showing a position of a line. Controlled by the LinePositionShowActivity
 *
 */
public class LinePositionShowFragment extends ModelFragment implements LoaderCallbacks, View.OnClickListener {

	/**
	 * setupView looks up every child view in this root, so inflateView must have set it first.
	 */
	private View rootView;
	TextView nextTimeView;

	/**
	 * Set only when the Play Services check in onCreate succeeds; the lifecycle methods forward to
	 * mapView only when it is true, since mapView is otherwise never assigned.
	 */
	private boolean mapSupported;
	/**
	 * Kept from onCreate because MapView.onCreate is called later, in setupView, with this bundle.
	 */
	private Bundle savedState;
	private TextView lineTitle;
	private ImageView lineIcon;
	private TextView subtitleView;
	private TextView bottomRightView;
	private TextView timeText1;
	private TextView timeText2;
	private TextView timeText3;
	private MapView mapView;
	private Handler handler;
	private ArrayList<Marker> markers;
	private ItemLoader<LineStop> stopLoader;
	private MutationLoader mutationLoader;
	private ListLoader<LinePosition> positionLoader;
	/**
	 * Filled by loader 2; null or empty means the map shows only the stop marker.
	 */
	private List<LinePosition> linePositions;
	/**
	 * Latest mutation group from loader 1; refreshTimeTexts reads isPendingOnly to choose between
	 * blank and loading texts.
	 */
	private MutationGroup syncStatus;
	/**
	 * Passed back into createLinePositionMutation each time loader 1 is created; a null result
	 * means loader 1 is not created.
	 */
	Mutation syncMutation;
	private boolean loadingFlag = false;
	private boolean visibleFlag = false;
	/**
	 * Null until loader 0 delivers; refreshView, syncActivityStop and the star menu items check
	 * for null before using it.
	 */
	LineStop selectedStop = null;
	private boolean mapCreated;
	/**
	 * The camera is moved to the stop only once, so later marker updates do not reset the user's
	 * panning.
	 */
	private boolean cameraCentered=false;
	/**
	 * False between onPause and the next onResume.
	 */
	boolean resumed = true;
	boolean activeFlag = false;

	/**
	 * refreshTimeTexts checks the selected stop's id here to choose which text to show when no
	 * passing times exist.
	 */
	private List<Long> loadingStopIds = new ArrayList<Long>();

	/**
	 * Keyed by stop id in insertion order; refreshTimeTexts adds a stop only if its id is not
	 * already present.
	 */
	protected LinkedHashMap<Long, LineStop> pendingStops = new LinkedHashMap<Long, LineStop>();
	/**
	 * Stops seen by refreshTimeTexts, added once unless their id is already in knownStopIds.
	 */
	protected LinkedHashMap<Long, LineStop> knownStops = new LinkedHashMap<Long, LineStop>();
	private List<Long> knownStopIds = new ArrayList<Long>();

	/**
	 * Three display strings per stop, read by refreshView into timeText1 to timeText3; replaced as
	 * a whole when refreshTimeTexts detects a change.
	 */
	private HashMap<LineStop, String[]> timeTexts = new HashMap<LineStop, String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// On failure an error dialog is shown and mapSupported stays false, so every map call
		// later is skipped.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		if(resultCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1122);
			dialog.show();
		} else {
			MapsInitializer.initialize(getActivity());
			mapSupported = true;
		}

		savedState = savedInstanceState;
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setupData() {
		// Starts the loader chain with loader 0; loaders 1 to 3 need selectedStop and are started
		// from later results.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		this.rootView = inflater.inflate(Layout.line_position_show_fragment, container, false);
		return this.rootView;
	}

	@Override
	protected void setupView() {

		nextTimeView = (TextView) rootView.findViewById(Id.txtvShowNext);

        this.lineIcon = (ImageView) rootView.findViewById(android.R.id.icon);
        this.lineTitle = (TextView) rootView.findViewById(android.R.id.text1);
        this.subtitleView = (TextView) rootView.findViewById(android.R.id.text2);
        this.bottomRightView = (TextView) rootView.findViewById(Id.bottom_text_right);
        this.timeText1 = (TextView) rootView.findViewById(Id.time_text1);
        this.timeText2 = (TextView) rootView.findViewById(Id.time_text2);
        this.timeText3 = (TextView) rootView.findViewById(Id.time_text3);

		nextTimeView.setOnClickListener(this);

		if(mapSupported) {
			handler = new Handler();

			mapView = (MapView) rootView.findViewById(Id.mvMap);

			// MapView needs its host lifecycle forwarded, starting with onCreate; onResume,
			// onPause, onDestroy, onLowMemory and onSaveInstanceState forward the rest.
			mapView.onCreate(savedState);

			// With zoom gestures and controls off, the zoom stays at the level set by the first
			// camera animation.
			mapView.getMap().getUiSettings().setCompassEnabled(false);
			mapView.getMap().getUiSettings().setZoomGesturesEnabled(false);
			mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
			mapView.getMap().setMyLocationEnabled(false);
		}
	}

	@Override
	protected void refreshView() {
		// Runs before the null checks below because syncActivityStop checks selectedStop itself.
		syncActivityStop();
		if (selectedStop != null && selectedStop.getLine() != null) {

			// *** Set the line number & the mode
			if(selectedStop.getLine().getMode() != null) {
				// Writes the mode label, a space, the line number and a colon; skipped without a
				// mode, leaving the previous title.
				lineTitle.setText(String.format("%1$s %2$s:",
						TransportModeLabels.modeLabel(getActivity(), selectedStop.getLine().getMode().getType()),
						selectedStop.getLine().getLineNumber()));
			}

			// Set the destination
			subtitleView.setText(selectedStop.getLine().getDestination());
			// Prefixed with a space; when the stop or its name is null the previous text remains.
			if(selectedStop.getStop() != null && selectedStop.getStop().getName() != null)
				bottomRightView.setText(" " + selectedStop.getStop().getName());
			
			// Set the appropriate icon
			Line line = selectedStop.getLine();
			if(line != null && line.getMode() != null) {
				lineIcon.setImageDrawable(getResources().getDrawable(selectedStop.getLine().getMode().getIconResId(getActivity()))); 
			} else {
				lineIcon.setImageDrawable(getResources().getDrawable(DrawableIds.veolia_bus));
			}
			
			// Set the time texts
			String[] _timeTexts = timeTexts.get(selectedStop);
			// Null until refreshTimeTexts has produced texts for this stop; the views then keep
			// their earlier text.
			if (_timeTexts != null) {
				timeText1.setText(_timeTexts[0]);
				timeText2.setText(_timeTexts[1]);
				timeText3.setText(_timeTexts[2]);
			}

			updateMapOverlays();
		}
	}

	/**
	 * Casts the host to LinePositionShowActivity, so this fragment works only inside that
	 * activity, as onAttach also requires.
	 */
	private void syncActivityStop() {
		if(this.selectedStop != null)
			((LinePositionShowActivity)getActivity()).setStarred(selectedStop.getStarred());
	}

	/**
	 * Index 0 of markers is always the stop marker, and index i holds linePositions.get(i - 1).
	 * Markers are rebuilt when the number of positions changes, and otherwise only updated in place.
	 */
	private synchronized void updateMapOverlays() {
		// If the map is not ready, nothing is drawn and the camera stays uncentered until a later
		// refresh.
		if(mapView != null && mapView.getMap() != null) {
			// Setting markers to null forces a full rebuild when the next non-empty result
			// arrives.
			if(linePositions == null || linePositions.size() == 0) {
				mapView.getMap().clear();
				markers = null;
				mapView.getMap().addMarker(MarkerFactory.stopMarkerOptions(this.getActivity(),selectedStop));
			} else if (markers == null || markers.size() != linePositions.size() + 1) {
				markers = new ArrayList<Marker>();
				mapView.getMap().clear();
				markers.add(mapView.getMap().addMarker(MarkerFactory.stopMarkerOptions(getActivity(), selectedStop)));

				if(linePositions != null)
					for(LinePosition linePosition : linePositions) {
						markers.add(mapView.getMap().addMarker(MarkerFactory.lineMarkerOptions(getActivity(), linePosition, selectedStop.getLine())));
					}
			} else {

				// Update the existing markers.
				for(int i = 0; i < markers.size(); i++) {
					Marker marker = markers.get(i);
					if(i == 0) {
						// Builds marker options only to read the stop's position; the marker
						// itself is reused.
						marker.setPosition(MarkerFactory.stopMarkerOptions(this.getActivity(), selectedStop).getPosition());
					} else {
						marker.setPosition(MarkerFactory.lineMarkerOptions(this.getActivity(), linePositions.get(i - 1), selectedStop.getLine()).getPosition());
					}
				}
			}

			if(!cameraCentered) {
				// Centers on the stop's coordinates at zoom level 14.
				mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedStop.getStop().getLatitude(), selectedStop.getStop().getLongitude()), 14));
				cameraCentered = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == nextTimeView) {
			// Opens the detail screen with this fragment's model ids.
			getModelActivity().startActivityWithIds(StopLineDetailActivity.class, getModelId(), getModelLocalId());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true; only items other than the two star items go to the superclass.
		boolean handled=true;
		if(item.getItemId()==Id.menu_star){
			if(this.selectedStop!=null) {
				// After saving the favorite, notifyChange on the LineStop item Uri tells observers
				// registered for that row that it changed.
				FavoriteHelper.setFavorite(getActivity().getApplicationContext(), selectedStop, true);
				getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(
						this.selectedStop), null);
			}
		}else if(item.getItemId()==Id.menu_starred){
			if(this.selectedStop!=null) {
				// Same as above, but clears the favorite.
				FavoriteHelper.setFavorite(getActivity().getApplicationContext(), selectedStop, false);
				getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(
						this.selectedStop), null);
			}
		} else {
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((LinePositionShowActivity) activity).setFragment(this);
	}
	
	
	@Override
	public void onDestroy() {
		mapCreated=false;
		if(this.mapSupported) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if(this.mapSupported) {
			mapView.onLowMemory();
		}
		super.onLowMemory();
	}
	
	
	@Override
	public void onPause() {
		if(this.mapSupported) {
			mapView.onPause();
		}
		resumed = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		if(this.mapSupported) {
			mapView.onResume();
		}
		resumed = true;
		scheduleRefresh();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The map saves into the same bundle that onCreate later passes back through savedState.
		if(mapSupported)
			mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {

		// Stays null for an unknown id, or for id 1 when no mutation is created.
		Loader loader = null;

		switch(id) {
		case 0:
			// The relation string loads the line with its mode and disturbances, plus the stop,
			// which refreshView and refreshTimeTexts read.
			stopLoader = new ItemLoader<LineStop>(getActivity(), LineStop.class, this.getModelId(), "mLine(mMode,mDisturbances),mStop");
			loader = this.stopLoader;
			break;
		case 1:
			// Needs selectedStop, which is why loader 1 is first started only after loader 0
			// delivered it.
			syncMutation = FavoriteHelper.createLinePositionMutation(getActivity(), selectedStop, syncMutation);

			if(syncMutation != null) {
				mutationLoader = new LinePositionMutationProvider(this, getActivity());
				// Starting a sync lets the mutation group progress until handleLoadResult sees it
				// complete.
				SyncManager.startSync(this.getActivity());
				loader = mutationLoader;
			}
			break;
		case 2:
			positionLoader = new ListLoader<LinePosition>(getActivity(), LinePosition.class, new LinePositionsQuery(this), null);
			loader = positionLoader;
			break;
		case 3:
			// Its result makes handleLoadResult recompute the time texts.
			loader = FavoriteHelper.createFavoriteLoader(getActivity(), selectedStop, true);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoadResult(loader, (LoaderResult) data);
	}

	public void handleLoadResult(Loader<LoaderResult> loader, LoaderResult result) {
		if(loader.getId() == 0) {
			// Loader 0 result: the loaded LineStop becomes the shared selection.
			selectedStop = (LineStop) result.getData();
			getModelActivity().setTitleWithAppFont(selectedStop.getStop().getName());
			getModelActivity().getSupportActionBar().setSubtitle(selectedStop.getStop().getDescription());

			// initLoader keeps an existing loader 1, so repeated loader 0 results do not create a
			// second one.
			getLoaderManager().initLoader(1, null, this);

			// Texts are computed before invalidateView so that refreshView can show them.
			this.refreshTimeTexts();

			this.invalidateView();
		} else if(loader.getId() == 1) {
			syncStatus = (MutationGroup) result.getData();

			// Incomplete groups are ignored. The first complete one creates loader 2 and schedules
			// a refresh, and later ones restart it to reload positions.
			if(syncStatus.isComplete()) {
				if(getLoaderManager().getLoader(2) == null) {
					scheduleRefresh();
					getLoaderManager().initLoader(2, null, this);
				} else {
					getLoaderManager().restartLoader(2, null, this);
				}
			}
		} else if(loader.getId() == 2) {
			linePositions = (List<LinePosition>) result.getData();
			this.invalidateView();
			// Hides the indeterminate progress indicator once positions have arrived.
			getModelActivity().setSupportProgressBarIndeterminateVisibility(false);
		} else if(loader.getId() == 3) {
			// Redraws only when the recomputed texts differ from the current ones.
			if(refreshTimeTexts())
				this.invalidateView();
		}

	}

	private void scheduleRefresh() {
        // Posts the refresh runnable five seconds later on the looper of the calling thread.
        new Handler().postDelayed(new LinePositionRefreshRunnable(this), 5000L);
    }

	/**
	 * Updates the strings that show the next passing times of the selected stop.
	 * @return true if a change has been made;
	 */
	protected boolean refreshTimeTexts() {
		// Shows up to three passing times from now until FavoriteHelper.startOfTwoDaysFromNow, earliest
		// first. An empty result shows a loading or blank text instead.
		boolean changed = false;

		// Opens a provider client for this call only; it is disconnected before returning.
		EntityLoader<PassingTime> passingTimeLoader = new EntityLoader<PassingTime>(getActivity().getApplicationContext(), PassingTime.class);
		passingTimeLoader.getProviderClient().connect();

		Calendar now = Calendar.getInstance();

		Calendar endTime = FavoriteHelper.startOfTwoDaysFromNow();

		HashMap<LineStop, String[]> newTimeTexts = new HashMap<LineStop, String[]>();

		List<PassingTime> passingTimes;
		if (selectedStop.getStop() != null && selectedStop.getLine() != null) {
			long stopId = this.selectedStop.getStop().getId();

			// Matches this line and stop with dates in the range from now up to endTime, excluding
			// endTime, earliest first.
			passingTimes =	passingTimeLoader.where("line_id = ?", selectedStop.getLine().getId())
							.and("stop_id = ?", stopId)
				      		.and("date >= ?", now)
				      		.and("date < ?", endTime)
				      		.orderBy("date ASC")
				      		.list();
		} else {
			// Without a stop or line the list is empty, so the no-times branch below runs.
			passingTimes = new ArrayList<PassingTime>();
		}
		
		if(passingTimes.size() > 0) {
			// Unfilled slots stay empty strings, so refreshView can always read indexes 0 to 2.
			String[] passingTimeStrings = new String [] {"", "", ""};
			
			Calendar currentTime = Calendar.getInstance();
			int currentHours = currentTime.get(Calendar.HOUR_OF_DAY);
			int currentMinutes = currentTime.get(Calendar.MINUTE);
			int amount = 0; //The number of passing times that we have added
			int previousMinutes = currentHours * 60 + currentMinutes;
			boolean nextDay = false;

			// Skips times earlier than the current hour and minute, unless the ordered list has
			// wrapped past midnight into the next day. For example, at 14:05 a 14:03
			// entry is skipped and 14:07 becomes "14:07". Minutes below 10 get a leading zero
			// ("9:05"), while hours are never padded.
			for (int j = 0; j < passingTimes.size() && amount < 3; j ++) {
				int timeMinutes = passingTimes.get(j).getHour() * 60 + passingTimes.get(j).getMinute();
				// A time smaller than the previous one means the ordered list crossed midnight. At
				// 23:50 with entries 23:55, 0:10 and 0:20, the 23:55 entry passes the hour and
				// minute check, 0:10 sets nextDay, and the texts become "23:55", "0:10" and
				// "0:20".
				if (timeMinutes < previousMinutes)
					nextDay = true;
				previousMinutes = timeMinutes;
				if (nextDay || (passingTimes.get(j).getHour() == currentHours
						&& passingTimes.get(j).getMinute() >= currentMinutes)
						|| passingTimes.get(j).getHour() > currentHours) {
					passingTimeStrings[amount] =
							passingTimes.get(j).getHour() + ":"
							+ (passingTimes.get(j).getMinute() > 9 ? passingTimes
							.get(j).getMinute() : "0" + passingTimes.get(j).getMinute());

					amount++;
				}
			}
			newTimeTexts.put(selectedStop, passingTimeStrings);
			
		} else {
			// initLoader reuses loader 3 if it already exists, so repeated empty results do not
			// stack loaders.
			getLoaderManager().initLoader(3, null, this);

			// A stop not yet in loadingStopIds is queued in pendingStops and shows the loading
			// text. A listed stop shows blanks once sync has moved past pending-only, and the
			// loading text otherwise.
			if(!loadingStopIds.contains(this.selectedStop.getId())) {
				if(!this.pendingStops.containsKey(this.selectedStop.getId()))
					this.pendingStops.put(this.selectedStop.getId(), selectedStop);
				
				newTimeTexts.put(selectedStop, new String[] {"", this.getString(StringResourceIds.stop_detail_loadingtext), ""});
			} else if (syncStatus != null && !syncStatus.isPendingOnly()) {
				newTimeTexts.put(selectedStop, new String[] {"", "", ""});
			} else {
				newTimeTexts.put(selectedStop, new String[] {"", this.getString(StringResourceIds.stop_detail_loadingtext), ""});
			}
		}

		if (!knownStopIds.contains(selectedStop.getId()) && !knownStops.containsKey(selectedStop.getId()))
			this.knownStops.put(selectedStop.getId(), selectedStop);

		passingTimeLoader.getProviderClient().disconnect();

		// Arrays.equals compares element by element, so identical times give false and no redraw.
		// For example, {"9:05","9:20",""} against the same array leaves changed false.
		if(timeTexts.size() != newTimeTexts.size()
				|| !Arrays.equals(newTimeTexts.get(selectedStop), timeTexts.get(selectedStop))) {
			this.timeTexts = newTimeTexts;
			changed = true;
		}
		return changed;
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	
}
