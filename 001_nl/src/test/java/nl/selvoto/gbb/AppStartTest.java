package nl.selvoto.gbb;

import static org.junit.Assert.assertEquals;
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
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.WalkingRoute;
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

    private static String clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        String title = ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return title;
    }
}
