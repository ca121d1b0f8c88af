/*
 * Tests ModelActivity, ModelFragment and BaseModelActivity under Robolectric. UserScreen records
 * each callback in calls, so the first test can check the order of setupData, setupView and
 * updateView, the ids read from the intent, and which saved values reach the view before and after
 * a pause. The second test checks that a fragment added to the screen gets the activity and its
 * ids. The third test polls until BaseModelActivity has loaded the current user in the background.
 */
package me.nortavel.kit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.observer.ModelLoader;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.ui.activity.BaseModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModelActivityTest {

    // a screen of the user's location, loaded and observed as the app's screens load their model
    public static class UserScreen extends ModelActivity {
        /**
         * Each callback appends one entry, so the list shows both the order of the calls and the
         * values each call saw.
         */
        final List<String> calls = new ArrayList<String>();
        ModelLoader<User> loader;

        @Override
        protected void setupData() {
            // Records the ids as read from the intent, so the test can check that MODEL_ID and
            // MODEL_LOCAL_ID arrived.
            calls.add("setupData " + getModelId() + " " + getModelLocalId());
            // The loader watches the User row with these ids; once added as an ORM observer, its
            // loads and changes lead to the updateView calls seen below.
            loader = new ModelLoader<User>(this, this, User.class, getModelId(), getModelLocalId());
            addOrmObserver(loader);
        }

        @Override
        protected void setupView() {
            calls.add("setupView");
            FrameLayout content = new FrameLayout(this);
            // Id 1 is the container that the fragment test adds UserFragment into.
            content.setId(1);
            setContentView(content);
        }

        @Override
        protected void updateView() {
            // Records the longitude the loader holds at that moment, so each entry shows which
            // saved value reached the view.
            calls.add("updateView " + loader.getModel().getLon());
        }
    }

    public static class UserFragment extends ModelFragment {
        @Override
        protected View inflateView(LayoutInflater inflater, ViewGroup container) {
            return new View(getActivity());
        }

        @Override
        protected void setupData() {
        }

        @Override
        protected void setupView() {
        }

        @Override
        protected void refreshView() {
        }
    }

    public static class UserBaseScreen extends BaseModelActivity {
        User loaded;

        @Override
        protected void setupView() {
        }

        @Override
        protected void onUserLoaded() {
            // Copies the base class's user field into loaded, which the third test polls for.
            loaded = user;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The intent carries the user's id and a local id of 0; setup() runs the activity on to
     * resumed.
     */
    private ActivityController<UserScreen> startWithUser(User user) {
        Intent intent = new Intent(context, UserScreen.class)
                .putExtra(ModelActivity.MODEL_ID, user.getId()).putExtra(ModelActivity.MODEL_LOCAL_ID, 0L);
        return Robolectric.buildActivity(UserScreen.class, intent).setup();
    }

    @Test
    public void readsTheIdsSetsUpInOrderAndUpdatesWhileResumed() {
        User user = TravelKitApplication.getCurrentUser(context);
        ActivityController<UserScreen> controller = startWithUser(user);
        UserScreen screen = controller.get();
        EntityLoader<User> users = new EntityLoader<User>(context, User.class);

        // a change of the model reaches updateView while resumed, and waits while paused
        user.setLon(5.08);
        users.update(user);
        // Runs the main looper's queued work, so the 5.08 change reaches updateView before the
        // pause.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        user.setLon(4.78);
        users.update(user);
        shadowOf(Looper.getMainLooper()).idle();
        // The updateView with User.defaultLon comes from the first load, before the 5.08 change;
        // 4.78 is missing because the screen is paused.
        assertEquals(List.of("setupData " + user.getId() + " 0", "setupView", "updateView " + User.defaultLon, "updateView 5.08"), screen.calls);
        controller.resume();
        // Resuming delivers the change that was held back while paused.
        assertEquals("updateView 4.78", screen.calls.get(screen.calls.size() - 1));
    }

    @Test
    public void attachedFragmentGetsTheIds() {
        User user = TravelKitApplication.getCurrentUser(context);
        UserScreen screen = startWithUser(user).get();
        UserFragment fragment = new UserFragment();
        screen.getSupportFragmentManager().beginTransaction().add(1, fragment).commit();
        // Runs the commit now, so the fragment is attached before the assertions.
        screen.getSupportFragmentManager().executePendingTransactions();

        assertSame(screen, fragment.activity);
        assertEquals(user.getId(), fragment.getModelId());
        assertEquals(0, fragment.getModelLocalId());
    }

    @Test
    public void baseModelActivityLoadsTheUser() throws InterruptedException {
        UserBaseScreen screen = Robolectric.buildActivity(UserBaseScreen.class).setup().get();
        // the user's loader reads in the background
        for (int i = 0; i < 500 && screen.loaded == null; i++) {
            // Up to 500 rounds of 10 ms, about 5 s; each round idles the main looper so a result
            // posted there is delivered. If loaded is still null, the assertion below throws.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(TravelKitApplication.getCurrentUser(context).getId(), screen.loaded.getId());
    }
}
