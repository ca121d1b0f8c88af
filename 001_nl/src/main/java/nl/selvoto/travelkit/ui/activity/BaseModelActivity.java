/*
 * Base activity that loads the User through a loader and keeps it in the protected user field,
 * then calls the onUserLoaded hook. A subclass that returns a non-zero location mode gets that
 * mode stored under setting_GPS and LocationTrackerService started in onResume, with the setting
 * reset in onPause. TravelkitConfig start-up and shut-down follow resume and pause, and analytics
 * follow start and stop.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;

import me.nortavel.kit.activity.ModelActivity;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.planner.SettingsStore;
import nl.selvoto.travelkit.service.LocationTrackerService;

public abstract class BaseModelActivity extends ModelActivity {

    @Override
    protected void updateView() {
    }

    protected User user;

    @Override
    protected void setupData() {
        // Loader id 987 ties UserLoaderCallbacks to this activity's loader manager; initLoader
        // reuses an existing loader with that id instead of creating a new one.
        getSupportLoaderManager().initLoader(987, null, new UserLoaderCallbacks(this));
        invalidateView();
    }

    protected void onUserLoaded() {
        // nop
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getLocationMode() != 0) {
            SettingsStore.saveSetting(this, "setting_GPS", null, this.getLocationMode());
            startService(new Intent(this, LocationTrackerService.class));
        }
        TravelkitConfig.getInstance().onStartup();
        setTitleWithAppFont(getTitle());
    }

    // 0 means location tracking is not used by this activity
    protected int getLocationMode() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getLocationMode() != 0) {
            // Writing 0 on pause records that tracking is off while this activity is not in the
            // foreground.
            SettingsStore.saveSetting(this, "setting_GPS", null, 0);
        }
        TravelkitConfig.getInstance().onShutdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
