package me.nortavel.ormsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import localserver.LocalServer;
import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormprovider.OrmProvider;
import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.observer.ModelLoader;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.rest.BaseSyncHandler;
import me.nortavel.ormsync.util.OrmSyncConfig;
import me.nortavel.ormsync.util.SyncManager;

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

    @NotifyOnChange(table = "stops")
    @SyncEndpoint(path = "stops")
    static class Stop extends SyncedModel {
        // sent with a POST and read from every reply
        @Column @SerializedField(precision = 10) String mName;

        @Override
        public BaseSyncHandler createRequest(Context context, MutationAggregation aggregation) {
            return new StopSync(context, aggregation);
        }

        @Override
        public boolean equals(Object other) {
            return super.equals(other) && Objects.equals(mName, ((Stop) other).mName);
        }
    }

    // a handler as the app's are: the server's base url and the account it logs in with
    static class StopSync extends BaseSyncHandler {
        StopSync(Context context, MutationAggregation aggregation) {
            super(context, aggregation);
        }

        @Override
        protected ServerRecord createResponse(MutationAggregation aggregation) {
            return new ServerRecord() {
                public String getName() { return "anna"; }
                public long getId() { return 7; }
                public String getUrl() { return "secret"; }
            };
        }

        @Override
        protected String getFallbackUrl(MutationAggregation aggregation) {
            return server.getUrl() + "/";
        }

        @Override
        public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String body, int code) {
            return false;
        }
    }

    static class Config extends OrmSyncConfig {
        Config(Context context, String authority) {
            super(context, authority);
        }

        @Override
        public List<Class<?>> createModelClasses() {
            List<Class<?>> classes = super.createModelClasses();
            classes.add(Stop.class);
            return classes;
        }

        public String getDatabaseName() {
            return "sync.sqlite";
        }

        public int getDatabaseVersion() {
            return 1;
        }
    }

    public static class Provider extends OrmProvider<Config> {
    }

    public static class StopScreen extends ModelActivity {
        ModelLoader<Stop> loader;
        final List<String> shown = new ArrayList<String>();

        @Override
        protected void setupData() {
            loader = new ModelLoader<Stop>(this, this, Stop.class, getModelId(), 0);
            addOrmObserver(loader);
        }

        @Override
        protected void setupView() {
        }

        @Override
        protected void updateView() {
            shown.add(loader.getModel().mName);
        }
    }

    static LocalServer server;
    static int status;
    static final List<String> requests = new ArrayList<String>();
    private final Context context = RuntimeEnvironment.getApplication();

    // The stops server: a POST gets the stop back under the server's id
    @Before
    public void start() throws IOException {
        Robolectric.setupContentProvider(Provider.class, "me.nortavel.ormsync.test");
        requests.clear();
        status = 201;
        server = new LocalServer();
        server.register("/stops", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (status == 201 ? "{\"id\": 500, \"" + form.replace("=", "\": \"") + "\"}" : "").getBytes(StandardCharsets.UTF_8);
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

    private Mutation queueStop(String name, boolean retry) throws InterruptedException {
        Stop stop = new Stop();
        stop.mName = name;
        Mutation mutation = SyncManager.createMutation(context, null, 0, null, stop, retry);
        // a mutation is due once its execute_after lies before now, to the millisecond
        Thread.sleep(5);
        return mutation;
    }

    // Android's part: start the service that SyncManager asked for; it ends by setting its alarm
    private ScheduledAlarm runSync() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TravelkitSyncService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(TravelkitSyncService.class, intent).create().startCommand(0, 1);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        for (int i = 0; i < 1000 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    private Mutation reload(Mutation mutation) {
        return new EntityLoader<Mutation>(context, Mutation.class).findById(mutation.getId());
    }

    @Test
    public void queuedMutationIsSentStoredAndClosed() throws InterruptedException {
        Mutation mutation = queueStop("Breda", false);
        final List<String> invalidated = new ArrayList<String>();
        MutationQueue queue = new MutationQueue(context, () -> invalidated.add("queue"));
        queue.enqueue(mutation);
        SyncManager.startSync(context);
        runSync();

        String login = Base64.encodeToString("anna:secret".getBytes(), Base64.NO_WRAP);
        assertEquals(List.of("POST /stops name=Breda Basic " + login), requests);
        // the server's id replaced the local one
        EntityLoader<Stop> stops = new EntityLoader<Stop>(context, Stop.class);
        assertNull(stops.findById(mutation.getOObjectId()));
        assertEquals("Breda", stops.findById(500).mName);
        assertTrue(stops.findById(500).isSynchronizedId());
        Mutation closed = reload(mutation);
        assertTrue(closed.isEnded());
        assertEquals(3, closed.getEndState());
        // the queue's observer saw the row close
        assertTrue(queue.hasFinished());
        assertEquals(List.of("queue"), invalidated);
    }

    @Test
    public void serverErrorLeavesTheMutationForARetryAndSchedulesTheNextSync() throws InterruptedException {
        status = 504;
        Mutation mutation = queueStop("Tilburg", true);
        SyncManager.startSync(context);
        ScheduledAlarm alarm = runSync();

        Mutation failed = reload(mutation);
        assertFalse(failed.isEnded());
        assertEquals(504, failed.getErrorHtmlCode());
        // the first back-off step, 2 s, and the next step travels in the intent
        assertEquals(2000, alarm.triggerAtTime - System.currentTimeMillis(), 1500);
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TravelkitSyncService.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("me.nortavel.ormsync.OrmSyncService.CURRENT_DELAY", 0));
    }

    @Test
    public void connectionErrorCountsAsAnIoError() throws InterruptedException {
        server.stop();
        Mutation mutation = queueStop("Goirle", false);
        SyncResult result = new SyncResult();
        new MutationSyncAdapter(context, true).onPerformSync(null, new Bundle(), "me.nortavel.ormsync.test", null, result);

        assertEquals(1, result.stats.numIoExceptions);
        assertEquals(2, reload(mutation).getErrorType());
    }

    @Test
    public void modelLoaderDeliversAnUpdateToItsActivity() {
        Stop stop = new Stop();
        stop.mName = "Breda";
        EntityLoader<Stop> stops = new EntityLoader<Stop>(context, Stop.class);
        stops.insert(stop);
        Intent intent = new Intent(context, StopScreen.class)
                .putExtra(ModelActivity.MODEL_ID, stop.getId()).putExtra(ModelActivity.MODEL_LOCAL_ID, 0L);
        StopScreen screen = Robolectric.buildActivity(StopScreen.class, intent).setup().get();

        stop.mName = "Tilburg";
        stops.update(stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Breda", "Tilburg"), screen.shown);
    }
}
