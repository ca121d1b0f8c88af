/*
 * Shows a title-less splash layout, starts loading walking routes and schedules a hand-off to the
 * planner screen one second later through FirstActivityLauncher. The data hook loads the current
 * user, records the POI categories on a mutation queue and requests links. It then registers for
 * push messages twice: once through PushRegistration and once directly with GCM.
 */
package nl.selvoto.gbb;

import android.os.Handler;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormsync.observer.MutationQueue;

import nl.selvoto.gbb.feed.WalkingRouteLoader;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.planner.GoAboutAuth;
import nl.selvoto.travelkit.planner.POICategoryCache;
import nl.selvoto.travelkit.planner.PushRegistration;

public class FirstActivity extends ModelActivity {

    @Override
    protected void setupView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layout.first);

        // Show first screen for 1 second before revealing the Main Activity
        Handler handler = new Handler();
        handler.postDelayed(new FirstActivityLauncher(this), 1000);

        WalkingRouteLoader.ensureWalkingRoutes(this);
    }

    @Override
    protected void setupData() {
        // Make sure user & poi categories are loaded
        TravelKitApplication.getCurrentUser(getApplicationContext());

        // A new queue is built on every call and passed only to the category cache.
        MutationQueue queue = new MutationQueue(getApplicationContext(), FirstActivity.this);
        POICategoryCache.saveCategoryMutation(FirstActivity.this, queue, getApplicationContext());

        GoAboutAuth.requestLinks(getApplicationContext());

        PushRegistration.registerPushIfNeeded(getApplicationContext());
        registerPush();

    }

    @Override
    protected void updateView() {
    }

    /**
     * GCMRegistrar checks device support and the manifest before registering, so register runs
     * only if both checks pass. The sender id comes from the shared TravelkitConfig instance.
     */
    private void registerPush() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        GCMRegistrar.register(this, TravelkitConfig.getInstance().getGcmSenderId());
    }
}
