package nl.selvoto.travelkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.service.LocationTrackerService;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The drawer's "Instellingen" from the app's start, and the GPS setting that a screen with a
 * location mode sets, which LocationTrackerService follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class SettingsTest {

    /** A screen that tracks the location while it is resumed, as the location choice does. */
    public static class TrackingScreen extends BaseModelActivity {
        @Override
        protected int getLocationMode() {
            return 1;
        }

        @Override
        protected void setupView() {
            setContentView(new FrameLayout(this));
        }

        @Override
        protected void updateView() {
        }
    }

    @Test
    public void goAboutCheckboxOpensTheLoginAndACancelledLoginUnchecksIt() throws Exception {
        Activity planner = AppStartTest.start();
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        assertEquals("Instellingen", ((TextView) drawer.getChildAt(8).findViewById(android.R.id.text1)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(8), 8, drawer.getItemIdAtPosition(8));
        SettingsActivity settings = (SettingsActivity) AppStartTest.next(planner);

        CheckBox goAbout = (CheckBox) settings.findViewById(Id.cbGoAboutLogin);
        assertFalse(goAbout.isChecked());
        goAbout.performClick();
        IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(GoAboutLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1338, login.requestCode);

        shadowOf(settings).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(goAbout.isChecked());
    }

    @Test
    public void gpsOnSavesAFixOnTheUserAndGpsOffStopsTheService() throws Exception {
        Activity planner = AppStartTest.start();
        LocationManager locations = planner.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // a screen with location mode 1 resumes: the GPS setting is on and the service starts
        ActivityController<TrackingScreen> screen = Robolectric.buildActivity(TrackingScreen.class).setup();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start.getComponent().getClassName().equals(TravelkitSyncService.class.getName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(LocationTrackerService.class.getName(), start.getComponent().getClassName());
        ServiceController<LocationTrackerService> service = Robolectric.buildService(LocationTrackerService.class, start).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.4433);
        fix.setLongitude(5.4794);
        fix.setAccuracy(20);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        User user = TravelKitApplication.getCurrentUser(planner);
        assertEquals(51.4433, user.getLatitude(), 1e-6);
        assertEquals(5.4794, user.getLongitude(), 1e-6);

        // the screen pauses: the setting is off, and the service stops itself after its 3 s
        long paused = SystemClock.uptimeMillis();
        screen.pause();
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(SystemClock.uptimeMillis() - paused >= 3000);
    }
}
