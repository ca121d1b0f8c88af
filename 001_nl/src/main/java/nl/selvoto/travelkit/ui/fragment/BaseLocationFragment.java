/*
 * Base fragment that loads the User record, with mHomeTravelLocation included, through loader 654
 * and passes it to subclasses via onUserReady. It also turns GPS tracking on while resumed
 * whenever a subclass returns a nonzero mode from getGpsSetting: onResume stores that mode under
 * setting_GPS and starts LocationTrackerService, and onPause stores 0 again. TravelkitConfig
 * startup and shutdown, and analytics activity start and stop, follow the same lifecycle.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;

import me.nortavel.kit.activity.ModelFragment;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.planner.SettingsStore;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.service.LocationTrackerService;

public class BaseLocationFragment extends ModelFragment {

	/**
	 * Set by HomeLocationLoaderCallbacks when loader 654 finishes, and null until then.
	 */
	protected User user;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container)
	{
		return null;
	}

	protected void initUserLoader() {
		// Because the id is fixed at 654, a later initLoader call reuses the existing loader
		// rather than creating a second one.
		this.activity.getSupportLoaderManager().initLoader(654, null, new HomeLocationLoaderCallbacks(this));
	}

	@Override
	protected void setupData()
	{
		initUserLoader();

		invalidateView();
	}

	protected void onUserReady()
	{
	}

	@Override
	protected void setupView()
	{
	}

	@Override
	protected void refreshView()
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// This mirrors onResume: the setting goes back to 0 only when this subclass asked for
		// tracking.
		if (getGpsSetting() != 0)
		SettingsStore.saveSetting(this.activity, "setting_GPS", null, 0);
		TravelkitConfig.getInstance().onShutdown();
	}

	/** GPS tracking mode to request while this fragment is resumed; 0 leaves tracking off. */
	protected int getGpsSetting() {
		return 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getGpsSetting() != 0) {
			SettingsStore.saveSetting(this.activity, "setting_GPS", null, getGpsSetting());
			Intent localIntent = new Intent(this.activity, LocationTrackerService.class);
			this.activity.startService(localIntent);
		}

		TravelkitConfig.getInstance().onStartup();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this.activity);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this.activity);
	}
}
