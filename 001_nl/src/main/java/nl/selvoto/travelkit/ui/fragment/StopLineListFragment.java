/*
 * Base list of line stops that shows each stop's next three passing times and its disruption
 * warning; subclasses supply the repositories and the fetchTimes and fetchDelays requests.
 * setupView builds a StopLineAdapter and fills timesByStop from stored PassingTime rows. Each
 * refreshView recomputes those times and notifies the adapter if they changed, then starts at most
 * one fetch (queued times first, then queued delays), then sets the empty text and spinner from
 * syncStatus. Line stops with no stored times wait in pendingTimeStops and show a loading text;
 * onPause clears both queues. The "source" argument holds a ListSource code that picks the title
 * handling and the empty message.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.kit.view.OnModelClickListener;
import me.nortavel.kit.widget.ModelListAdapter;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.ModelLoader;
import me.nortavel.ormsync.observer.MutationQueue;
import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PassingTime;
import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.planner.FavoriteHelper;
import nl.selvoto.travelkit.ui.activity.LinePositionShowActivity;
import nl.selvoto.travelkit.ui.activity.StopLineDetailActivity;

import roboguice.inject.InjectView;

public abstract class StopLineListFragment extends ModelFragment implements OnModelClickListener<LineStop> {

	public static final String TAG2 = StopLineListFragment.class.getSimpleName();

	protected ModelListAdapter<LineStop> adapter;
	protected AbstractListLoader<LineStop> lineStopRepository;
	protected MutationQueue syncStatus;
	/**
	 * Keeps insertion order, so fetches follow the order refreshTimes first met the line stops;
	 * keying by id queues each one at most once.
	 */
	protected LinkedHashMap<Long, LineStop> pendingTimeStops = new LinkedHashMap<Long, LineStop>();
	protected LinkedHashMap<Long, LineStop> pendingDelayStops = new LinkedHashMap<Long, LineStop>();
	/**
	 * Ids whose times were already fetched; if one of these still has no stored times, it shows
	 * blanks once syncStatus stops waiting instead of being queued again.
	 */
	private List<Long> loadedTimeIds = new ArrayList<Long>();
	private List<Long> loadedDelayIds = new ArrayList<Long>();
	/**
	 * Three display strings per line stop, read by the adapter; refreshTimes replaces the map only
	 * when a new computation differs.
	 */
	protected HashMap<LineStop, String[]> timesByStop = new HashMap<LineStop, String[]>();
	protected TextView emptyView;
	@InjectView(android.R.id.list)
	protected ListView listView;
	public ModelLoader<Stop> stopRepository;
	public EntityLoader<LineStop> lineStopLoader;
	public EntityLoader<Stop> stopLoader;

	public StopLineListFragment() {
		Bundle args = new Bundle();
		// Defaults the source to NULL so the argument reads in setupView and updateEmptyText find
		// a value; NULL gets the favourites empty text.
		args.putInt("source", ListSource.NULL.getCode());
		setArguments(args);
	}

	public static void replaceFragment(FragmentManager FragmentManager, StopLineListFragment newFragment, int contentId) {

		FragmentTransaction transaction = FragmentManager.beginTransaction();

		// Replace whatever is in the content view with this fragment
		transaction.replace(contentId, newFragment);

		// Commit the transaction
		transaction.commit();
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(Layout.stop_detail_listfragment, container, false);
	}

	@Override
	protected void setupView() {
		// The spinner stays on until updateEmptyText sets it from syncStatus.
		getModelActivity().setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);

		emptyView = (TextView) getView().findViewById(android.R.id.empty);

		if (getArguments().getInt("source") == ListSource.STOP.getCode()) {
			// For the STOP source, stopRepository must already be set, because it is dereferenced
			// here.
			if (stopRepository.getModel() != null) {
				// set title
				getModelActivity().setTitleWithAppFont(stopRepository.getModel().getTitle());
				getModelActivity().getSupportActionBar().setSubtitle(stopRepository.getModel().getSubtitle());
			}
		} else if (getArguments().getInt("source") == ListSource.CLUSTER.getCode()) {
			loadClusterStops();
		}

		// Starts with an empty list; refreshView hands it the repository's models.
		adapter = new StopLineAdapter(this, getActivity(), this, new ArrayList<LineStop>(), Layout.stop_detail_list_item, new int[] { android.R.id.text1,
				android.R.id.text2, Id.bottom_text_right, Id.time_text1, Id.time_text2, Id.time_text3, Id.txtvWarningTitle, Id.txtvWarningDescription },
				new int[] { android.R.id.icon });

		// lineStopRepository must already be set, because refreshTimes reads its models without a
		// null check.
		refreshTimes();

		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	void colorDelayText(View view, int id) {
		TextView timeText = (TextView) view.findViewById(id);
		// refreshTimes appends this marker to deviating times; here it is stripped and the text
		// turns the delay colour. The else branch resets the colour, which matters for recycled
		// rows.
		if (timeText.getText().toString().contains("(vertraging)")) {
			timeText.setText(timeText.getText().toString().replace("(vertraging)", ""));
			timeText.setTextColor(getResources().getColor(ColorResources.delay));
		} else {
			timeText.setTextColor(getResources().getColor(ColorResources.text_dark));
		}
	}

	/**
	 * Hook for the CLUSTER source, called from setupView; does nothing by default.
	 */
	protected void loadClusterStops() {
		// do nothing here at default
	}

	public abstract void fetchTimes(LineStop stop);

	public abstract void fetchDelays(LineStop stop);

	/**
	 * Hook called by the adapter for each bound row before its delay colouring and warning bar are
	 * applied.
	 */
	protected void onItemBound(int position, View view) {
	}

	protected boolean refreshTimes() {
		// The per-stop queries below run inside one provider transaction that is ended after the
		// loop.
		EntityLoader<PassingTime> passingTimeLoader = new EntityLoader<PassingTime>(getActivity().getApplicationContext(), PassingTime.class);
		passingTimeLoader.getProviderClient().beginTransaction();

		Calendar minDate = Calendar.getInstance();
		// Only passing times from now up to two days ahead are read.
		Calendar maxDate = FavoriteHelper.twoDaysFromNow();

		HashMap<LineStop, String[]> newTimesByStop = new HashMap<LineStop, String[]>();

		List<LineStop> lineStops = lineStopRepository.getModels();

		for (LineStop lineStop : lineStops) {

			List<PassingTime> passingTimes = null;
			// Without a stop or a line there is nothing to query, so a fetch is requested at once
			// and the row counts as having no times.
			if (lineStop.getStop() != null && lineStop.getLine() != null) {
				long stopId = lineStop.getStop().getId();
				 passingTimes = passingTimeLoader.where(
						"line_id = ?", new Object[] { lineStop.getLine().getId() }).and("stop_id = ?",
						stopId).and("date >= ?", minDate).and(
						"date < ?", maxDate).orderBy("date ASC").list();
			} else {
 				fetchTimes(lineStop);
				passingTimes = new ArrayList<PassingTime>();
			}

			if (passingTimes.size() > 0) {
				String[] result = new String[] { "", "", "" };
				// fill first, fill next, fill last

				Calendar nowDate = Calendar.getInstance();
				int count = 0;

				// Rows are ordered by date. The first three at or after now fill the slots, also
				// those of the next day that are earlier in the day; earlier rows are skipped.
				for (int i = 0; i < passingTimes.size() && count < 3; i++) {
					if (!passingTimes.get(i).getDate().before(nowDate)) {

						String time = String
								.format("%1$s:%2$s", passingTimes.get(i).getHour(),
										passingTimes.get(i).getMinute() > 9 ? passingTimes.get(i).getMinute() : "0"
												+ passingTimes.get(i).getMinute());

						if (passingTimes.get(i).isDeviation()) {
							time += "(vertraging)";
						}

						// Slots left over stay "", e.g. a single upcoming time fills only the
						// first slot.
						result[count++] = time;
					}
				}
				Logger.log(new Object[] { "times: setting times for object: " + lineStop.getStop().getTitle() });
				newTimesByStop.put(lineStop, result);
			} else {
				// No times and never fetched: the line stop is queued for fetching and the middle
				// slot shows the loading text.
				if (!loadedTimeIds.contains(lineStop.getId())) {

					if (!pendingTimeStops.containsKey(lineStop.getId())) {
						pendingTimeStops.put(lineStop.getId(), lineStop);
					}

					newTimesByStop.put(lineStop, new String[] { "", getString(StringResourceIds.stop_detail_loadingtext), "" });
				} else {
					// Already fetched but still empty: the loading text stays while the sync queue
					// is waiting, and blanks show after.
					if (!syncStatus.isWaiting()) {
						newTimesByStop.put(lineStop, new String[] { "", "", "" });
					} else {
						newTimesByStop.put(lineStop, new String[] { "", getString(StringResourceIds.stop_detail_loadingtext), "" });
					}
				}
			}

			// Delays are queued once per id, whether or not times were found.
			if (!loadedDelayIds.contains(lineStop.getId())) {

				if (!pendingDelayStops.containsKey(lineStop.getId())) {
					pendingDelayStops.put(lineStop.getId(), lineStop);
				}
			}
		}

		passingTimeLoader.getProviderClient().endTransaction();

		// Returns true when the map differs from the previous one, which tells refreshView to
		// notify the adapter.
		if (!newTimesByStop.equals(timesByStop)) {
			timesByStop = newTimesByStop;
			return true;
		}

		return false;
	}

	@Override
	protected void refreshView() {
		Logger.log(new Object[] { "updateView()" });

		if (refreshTimes()) {
			adapter.notifyDataSetChanged();
		}

		if (lineStopRepository != null) {
			List<LineStop> lineStops = lineStopRepository.getModels();
			// decorateView indexes these same models by row position.
			adapter.setItems(lineStops);
		}

		// fetch times first, then delays, one line stop per update
		if (pendingTimeStops.size() > 0) {
			// Takes the oldest entry and marks its id as loaded before removing it, so
			// refreshTimes will not queue it again.
			LineStop lineStop = pendingTimeStops.entrySet().iterator().next().getValue();
			fetchTimes(lineStop);
			loadedTimeIds.add(lineStop.getId());
			pendingTimeStops.remove(lineStop.getId());
		} else if (pendingDelayStops.size() > 0) {
			LineStop lineStop = pendingDelayStops.entrySet().iterator().next().getValue();
			fetchDelays(lineStop);
			loadedDelayIds.add(lineStop.getId());
			pendingDelayStops.remove(lineStop.getId());
		}

		updateEmptyText();

	}

	protected void updateEmptyText() {
		if (syncStatus != null && getModelActivity() != null) {
			// The spinner follows whether the sync queue is still waiting.
			getModelActivity().setSupportProgressBarIndeterminateVisibility(syncStatus.isWaiting());

			if (lineStopRepository.getModels() != null && lineStopRepository.getModels().size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else if (syncStatus.isWaiting()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(getString(StringResourceIds.empty_list_loading));
			} else {
				// end of loading and nothing to show
				emptyView.setVisibility(View.VISIBLE);

				// CLUSTER shares the stop text; FAVS and NULL both get the favourites text.
				if (getArguments().getInt("source") == ListSource.STOP.getCode()) {
					emptyView.setText(getString(StringResourceIds.empty_list_stop));
				} else if (getArguments().getInt("source") == ListSource.CLUSTER.getCode()) {
					emptyView.setText(getString(StringResourceIds.empty_list_stop));
				} else if (getArguments().getInt("source") == ListSource.NEARBY.getCode()) {
					emptyView.setText(getString(StringResourceIds.empty_list_nearby));
				} else {
					emptyView.setText(getString(StringResourceIds.empty_list_favs));
				}
			}
		}
	}

	/**
	 * Returns the line stop at the given offset from the first visible row.
	 */
	public LineStop getStopAt(int position) {
		// Position counts from the first visible row: with row 4 first visible, position 2 gives
		// adapter item 6.
		return adapter.getItemAt(listView.getFirstVisiblePosition() + position);
	}

	@Override
	public void onClick(LineStop lineStop, ModelListAdapter<LineStop> adapter) {
		// User wants to go back with a result:
		if ("action_choose_stop_and_line".equals(getActivity().getIntent().getAction())) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("extra_chosen_line_stop", lineStop.getId());
			getActivity().setResult(Activity.RESULT_OK, resultIntent);
			getActivity().finish();
		}
		// User wants to stay in the app: transport the ID to a new activity
		else {
			getModelActivity().setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);

			// A boolean resource picks which detail activity opens.
			if (getResources().getBoolean(BoolResIds.app_feature_show_line_position)) {
				getModelActivity().startActivityWithIds(LinePositionShowActivity.class, lineStop.getId(),
						lineStop.getLocalId());
			} else {
				getModelActivity().startActivityWithIds(StopLineDetailActivity.class, lineStop.getId(),
						lineStop.getLocalId());
			}
		}
	}

	@Override
	public void onPause() {
		// Queued fetches are dropped on pause; ids that were never fetched are queued again by the
		// next refreshTimes, because they never reached the loaded lists.
		pendingTimeStops.clear();
		pendingDelayStops.clear();

		super.onPause();
	}
}
