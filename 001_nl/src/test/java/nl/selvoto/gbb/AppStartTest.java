package nl.selvoto.gbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.gbb.ui.activity.GbbPlannerRequestNewActivity;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.WalkingRoute;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;
import nl.selvoto.travelkit.planner.GoAboutAuth;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.sync.TravelkitSyncService;
import nl.selvoto.travelkit.ui.activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start. Its own sandbox (instrumentedPackages) is a fresh process: the ORM's configs and
 * caches are static, and earlier tests in this JVM leave theirs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class AppStartTest {

    /**
     * The host's part of a start: the manifest's launcher activity is created, 1 s passes, and the
     * activity it started is created in its turn. Returns the activity in front.
     */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(first.isFinishing());
        return next(first);
    }

    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().visible().get();
    }

    @Test
    public void startOpensThePlannerWithUserRoutesAndCategoryMutation() throws Exception {
        Activity planner = start();
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(GbbPlannerRequestNewActivity.class, planner.getClass());
        assertEquals("Kies bestemming", ((TextView) planner.findViewById(Id.txtvTo)).getText().toString());
        assertEquals(1, new EntityLoader<User>(app, User.class).count());
        assertEquals(3, new EntityLoader<WalkingRoute>(app, WalkingRoute.class).count());
        assertEquals(1, new EntityLoader<Mutation>(app, Mutation.class).query("o_object_class_name == ?", POICategory.class.getName()).list().size());

        // the drawer: the info row opens the info screen, whose planner row opens the planner again
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        assertEquals("Informatie", clickRow(drawer, 9));
        Activity info = next(planner);
        assertEquals(InfoActivity.class, info.getClass());
        assertEquals("Reisplanner", clickRow((ListView) info.findViewById(android.R.id.list), 0));
        assertEquals(GbbPlannerRequestNewActivity.class, next(info).getClass());
    }

    @Test
    public void startStoresWhatTheServersComputed() throws Exception {
        Activity planner = start();
        sync(planner);

        assertEquals("Musea", new EntityLoader<POICategory>(planner, POICategory.class).orderBy("sortIndex").first().getName());
        assertEquals(3, new EntityLoader<POICategory>(planner, POICategory.class).count());
        assertEquals("https://api.goabout.com/oauth/token", new EntityLoader<GoAboutLinks>(planner, GoAboutLinks.class).first().getToken());
        assertNotNull(GoAboutAuth.loadAccessToken(planner).getAccessToken());
        assertTrue(new EntityLoader<User>(planner, User.class).first().getGcmServerId() > 0);
        assertEquals(0, new EntityLoader<Mutation>(planner, Mutation.class).query("endstate == ?", 4).list().size());
    }

    @Test
    public void refusalsEndInTheCodesOwnWay() throws Exception {
        Activity planner = start();
        sync(planner);
        // GoAbout refuses a token it did not hand out: the tokens are dropped and asked for again
        GoAboutAccessToken stale = GoAboutAuth.loadAccessToken(planner);
        java.lang.reflect.Field token = GoAboutAccessToken.class.getDeclaredField("mAccessToken");
        token.setAccessible(true);
        token.set(stale, "stale");
        new EntityLoader<GoAboutAccessToken>(planner, GoAboutAccessToken.class).update(stale);
        GoAboutAuth.requestLinks(planner);
        sync(planner);
        assertNotEquals("stale", GoAboutAuth.loadAccessToken(planner).getAccessToken());

        // a feed request that the travel feed does not know gets its error object: the mutation fails
        TravelIntents.startMutation(TripLeg.class, planner, null);
        sync(planner);
        assertEquals(1, new EntityLoader<Mutation>(planner, Mutation.class)
                .query("o_object_class_name == ? AND endstate == ?", TripLeg.class.getName(), 4).list().size());
    }

    /** Android's part: the sync service that the app asked for runs, until its work is done. */
    public static void sync(Activity activity) throws Exception {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TravelkitSyncService.class, service).create().startCommand(0, 1);
        EntityLoader<Mutation> mutations = new EntityLoader<Mutation>(activity, Mutation.class);
        for (int i = 0; i < 200 && (i < 10 || mutations.query("endstate == ?", 0).list().size() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services the sync started again have run with it
        }
    }

    private static String clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        String title = ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return title;
    }
}
