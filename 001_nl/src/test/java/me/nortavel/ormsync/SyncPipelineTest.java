/*
 * Runs the mutation sync end to end against a LocalServer. A registration is queued as a Mutation,
 * SyncManager asks for TravelkitSyncService, the service posts the registration as a form, and the
 * outcome is written back to the Mutation row. The static server, status and requests are shared
 * by the handler, the Registration's request and the tests, and are reset before each test. The
 * tests cover a success, an HTTP 504 that leaves the mutation open with a back-off alarm, and a
 * refused connection through MutationSyncAdapter.
 */
package me.nortavel.ormsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.rest.BaseSyncHandler;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.gbb.model.GbbEmailRegistration;
import nl.selvoto.gbb.sync.GoedBezigBusSync;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SyncPipelineTest {

    // The newsletter signup, sent by the campaign's own handler; until the app's host names point
    // at this machine, the handler's base url is the local server's
    public static class Registration extends GbbEmailRegistration {
        Registration() {
            super(null);
        }

        Registration(String email) {
            super(email);
        }

        @Override
        public BaseSyncHandler createRequest(Context context, MutationAggregation aggregation) {
            return new GoedBezigBusSync(context, aggregation) {
                @Override
                protected String getBaseUrl(MutationAggregation aggregation) {
                    // The trailing slash makes the request path "/", which is what the recorded
                    // request shows.
                    return server.getUrl() + "/";
                }
            };
        }
    }

    /**
     * Static so that the handler lambda and the request built in createRequest can reach them;
     * status is read for each request, so a test can set it before syncing.
     */
    static LocalServer server;
    static int status;
    static final List<String> requests = new ArrayList<String>();
    private final Context context = RuntimeEnvironment.getApplication();

    // The campaign's server: it signs up the address it is sent and answers with it
    @Before
    public void start() throws IOException {
        requests.clear();
        status = 200;
        // A new server for each test, stopped in stop().
        server = new LocalServer();
        server.register("/", exchange -> {
            // Reads the whole form body before answering.
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
            // On 200 it echoes the decoded form as JSON, so newsletteremail=a%40b becomes
            // {"newsletteremail": "a@b"}; any other status gets an empty body.
            byte[] body = (status == 200 ? "{\"" + URLDecoder.decode(form, StandardCharsets.UTF_8).replace("=", "\": \"").replace("&", "\", \"") + "\"}" : "").getBytes(StandardCharsets.UTF_8);
            // An error answer sends no body at all, so the client sees only the status.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    // as EmailRegistrationNewActivity queues it
    private Mutation queueRegistration(String email, boolean retry) throws InterruptedException {
        Registration registration = new Registration(email);
        registration.setSubscribed(true);
        // The registration goes in as the mutation's object for the current user; retry is passed
        // through from each test.
        Mutation mutation = SyncManager.createMutation(context, null, TravelKitApplication.getCurrentUser(context).getId(), null, registration, retry);
        // a mutation is due once its execute_after lies before now, to the millisecond
        Thread.sleep(5);
        return mutation;
    }

    // Android's part: start the service that SyncManager asked for; it ends by setting its alarm
    private ScheduledAlarm runSync() throws InterruptedException {
        // Takes the intent that SyncManager.startSync issued and checks that it targets the sync
        // service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TravelkitSyncService.class.getName(), intent.getComponent().getClassName());
        // Runs the service once; its work runs in the background, so the loop below waits for its
        // alarm.
        Robolectric.buildService(TravelkitSyncService.class, intent).create().startCommand(0, 1);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper so that work the service
        // posts there can run.
        for (int i = 0; i < 1000 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Flushes what was posted after the alarm was set, before the test reads the database.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes and returns the alarm, or gives null if none came in time.
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    private Mutation reload(Mutation mutation) {
        // Reads the row again, so the assertions see what the sync wrote and not the object in
        // memory.
        return new EntityLoader<Mutation>(context, Mutation.class).findById(mutation.getId());
    }

    @Test
    public void queuedMutationIsSentStoredAndClosed() throws InterruptedException {
        Mutation mutation = queueRegistration("anna@example.nl", false);
        final List<String> invalidated = new ArrayList<String>();
        // The lambda is the queue's invalidation callback; recording it shows that it ran exactly
        // once.
        MutationQueue queue = new MutationQueue(context, () -> invalidated.add("queue"));
        // Enqueued before the sync, so the queue is already observing the row when it closes.
        queue.enqueue(mutation);
        SyncManager.startSync(context);
        runSync();

        // Exactly one request, with the address URL-encoded in the form body.
        assertEquals(List.of("POST / newsletteremail=anna%40example.nl"), requests);
        // the server's answer marks the stored registration as synchronized
        GbbEmailRegistration stored = new EntityLoader<GbbEmailRegistration>(context, GbbEmailRegistration.class).findById(mutation.getOObjectId());
        assertTrue(stored.isSynchronizedId());
        Mutation closed = reload(mutation);
        assertTrue(closed.isEnded());
        assertEquals(3, closed.getEndState());
        // the queue's observer saw the row close
        assertTrue(queue.hasFinished());
        assertEquals(List.of("queue"), invalidated);
    }

    @Test
    public void serverErrorLeavesTheMutationForARetryAndSchedulesTheNextSync() throws InterruptedException {
        // The handler reads status for each request, so the sync gets a 504 with no body.
        status = 504;
        Mutation mutation = queueRegistration("bram@example.nl", true);
        SyncManager.startSync(context);
        ScheduledAlarm alarm = runSync();

        Mutation failed = reload(mutation);
        assertFalse(failed.isEnded());
        assertEquals(504, failed.getErrorHtmlCode());
        // the first back-off step, 2 s, and the next step travels in the intent
        assertEquals(2000, alarm.triggerAtTime - System.currentTimeMillis(), 1500);
        // The alarm's PendingIntent holds the next start of the sync service.
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TravelkitSyncService.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("me.nortavel.ormsync.OrmSyncService.CURRENT_DELAY", 0));
    }

    @Test
    public void connectionErrorCountsAsAnIoError() throws InterruptedException {
        // With the server stopped, the request cannot connect.
        server.stop();
        Mutation mutation = queueRegistration("carla@example.nl", false);
        SyncResult result = new SyncResult();
        // Calls the sync adapter directly without the service; the SyncResult collects its stats.
        new MutationSyncAdapter(context, true).onPerformSync(null, new Bundle(), "nl.selvoto.gbb.provider", null, result);

        assertEquals(1, result.stats.numIoExceptions);
        // The failure is also recorded on the mutation row.
        assertEquals(2, reload(mutation).getErrorType());
    }
}
