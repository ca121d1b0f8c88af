package nl.selvoto.travelkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.travelkit.model.GCMNotification;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.sync.TravelkitSyncService;
import nl.selvoto.travelkit.ui.activity.GCMNotificationDetailActivity;
import nl.selvoto.travelkit.ui.activity.GCMNotificationsMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push messages as GCM delivers them (the RECEIVE broadcast), their notifications and the inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class PushMessagesTest {

    @Test
    public void newsMessageFromTheStartFillsTheInboxAndADetourOpensTheDepartures() throws Exception {
        Activity planner = AppStartTest.start();
        Application app = RuntimeEnvironment.getApplication();
        // the start's sync and push registration: the user has its push server id
        AppStartTest.sync(planner);
        User user = TravelKitApplication.getCurrentUser(app);
        assertTrue(user.getUserId() > 0);

        // the push run: a message sent before, then news item 42 stored and sent to the device
        post(user, "{\"id\":41,\"title\":\"Nieuwe dienstregeling\",\"content_html\":\"<p>Vanaf zondag</p>\",\"created_at\":\"2026-11-02T09:00:00+0100\"}");
        post(user, "{\"id\":42,\"title\":\"Halte verplaatst\",\"content_html\":\"<p>Halte Markt is verplaatst.</p>\",\"created_at\":\"2026-12-16T09:00:00+0100\"}");
        send(app, "extras", "{\"type\":\"news_item\",\"news_item_id\":42}", "content", "Halte verplaatst");
        Notification news = notification(app, 123451337);
        assertEquals("Halte verplaatst", news.extras.getString(Notification.EXTRA_TITLE));
        Intent detail = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(GCMNotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(42, detail.getLongExtra(ModelActivity.MODEL_ID, 0));
        AppStartTest.sync(planner); // the inbox sync that the message queued

        // the drawer's "Meldingen" lists both, newest first, under the list's header
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        drawer.performItemClick(drawer.getChildAt(7), 7, drawer.getItemIdAtPosition(7));
        Activity inbox = AppStartTest.next(planner);
        assertEquals(GCMNotificationsMenuActivity.class, inbox.getClass());
        ListView list = (ListView) inbox.findViewById(Id.lvNotifications);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (shadowOf(app).peekNextStartedService() != null) {
                AppStartTest.sync(inbox);
            }
        }
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("Halte verplaatst", text(list.getChildAt(1), Id.txtvTitle));
        assertEquals("16 dec", text(list.getChildAt(1), Id.txtvInsertedOn));
        assertEquals("02 nov", text(list.getChildAt(2), Id.txtvInsertedOn));

        list.getChildAt(2).performClick();
        Activity shown = AppStartTest.next(inbox);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nieuwe dienstregeling", ((GCMNotificationDetailActivity) shown).getSupportActionBar().getTitle());
        assertEquals("<p>Vanaf zondag</p>", shadowOf((WebView) shown.findViewById(android.R.id.message)).getLastLoadDataWithBaseURL().data);

        // a detour message's notification opens the departures with the message's extras
        addDepartureScreen(app);
        send(app, "extras", "{\"type\":\"detour\"}", "line", "Lijn 300");
        Intent departures = shadowOf(notification(app, 12341337).contentIntent).getSavedIntent();
        assertEquals("nl.selvoto.gbb.ui.activity.GbbDepartureTimesActivity", departures.getComponent().getClassName());
        assertEquals("Lijn 300", departures.getStringExtra("line"));
    }

    @Test
    public void newsMessageQueuesTheInboxSyncAndOneWithoutItsIdShowsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        send(app, "extras", "{\"type\":\"news_item\"}", "content", "Zonder id");
        assertNull(notification(app, 123451337));

        send(app, "extras", "{\"type\":\"news_item\",\"news_item_id\":7}", "content", "Nieuw bericht");
        assertEquals("Nieuw bericht", notification(app, 123451337).extras.getString(Notification.EXTRA_TITLE));
        List<Mutation> queued = new EntityLoader<Mutation>(app, Mutation.class).query("o_object_class_name == ?", GCMNotification.class.getName()).list();
        assertEquals(1, queued.size());
        assertNull(queued.get(0).getRequestValues());
        assertEquals(TravelkitSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void disturbanceMessageOpensTheFavouriteDeparturesUnlessItHasExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addDepartureScreen(app);
        send(app, "extras", "{\"type\":\"other\"}", "content", "Lijn 300 rijdt om", "asset", "line");
        assertNull(notification(app, 12341337));

        send(app, "content", "Lijn 300 rijdt om", "asset", "line");
        Notification disturbance = notification(app, 12341337);
        assertEquals("Verstoring op uw lijn", disturbance.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lijn 300 rijdt om", disturbance.extras.getString(Notification.EXTRA_TEXT));
        Intent departures = shadowOf(disturbance.contentIntent).getSavedIntent();
        assertEquals("nl.selvoto.gbb.ui.activity.GbbDepartureTimesActivity", departures.getComponent().getClassName());
        assertTrue(departures.getBooleanExtra("EXTRAS_SEND_BY_INTENT", false));
    }

    @Test
    public void detailOfAnIdThatIsNotStoredShowsNotFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GCMNotificationDetailActivity.class).putExtra(ModelActivity.MODEL_ID, 999L)
                .putExtra(ModelActivity.MODEL_LOCAL_ID, 999L);
        Activity detail = Robolectric.buildActivity(GCMNotificationDetailActivity.class, intent).setup().get();
        WebView message = (WebView) detail.findViewById(android.R.id.message);
        for (int i = 0; i < 200 && shadowOf(message).getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Dit bericht is niet gevonden.", shadowOf(message).getLastLoadDataWithBaseURL().data);
    }

    /** The departure screen as its manifest entry (issue [18]) declares it. */
    private static void addDepartureScreen(Application app) {
        ActivityInfo departureScreen = new ActivityInfo();
        departureScreen.name = "nl.selvoto.gbb.ui.activity.GbbDepartureTimesActivity";
        departureScreen.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(departureScreen);
    }

    /** A message as GCM delivers it, to the app's receiver, which starts GcmIntentService. */
    static void send(Application app, String... extras) throws Exception {
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message, app.getPackageName() + ".permission.C2D_MESSAGE");
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    static Notification notification(Context context, int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The push run stores a notification in the user's inbox on the server. */
    private static void post(User user, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://users-api.example/users/" + user.getUserId() + "/notifications").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, connection.getResponseCode());
    }
}
