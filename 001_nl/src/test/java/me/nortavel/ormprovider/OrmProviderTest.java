package me.nortavel.ormprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.exception.TableExistsException;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.util.ModelRegistry;

import nl.selvoto.travelkit.data.HelperSetupMigration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrmProviderTest {

    @NotifyOnChange(table = "requests")
    static class Request {
        @Column(name = "_id", primaryKey = true) long mId;
        @Column String mName;
        @Column(name = "departure") Calendar mDeparture;
    }

    @NotifyOnChange(table = "journeys")
    static class Journey {
        @Column(name = "_id", primaryKey = true) long mId;
        @Column(name = "request_id") Request mRequest;
        @Column List<Leg> mLegs;
    }

    @NotifyOnChange(table = "legs")
    static class Leg {
        @Column(name = "_id", primaryKey = true) long mId;
        @Column Journey mJourney;
        @Column(name = "mode_id") Mode mMode;
    }

    @NotifyOnChange(table = "modes")
    static class Mode {
        @Column(name = "_id", primaryKey = true) long mId;
        @Column String mName;
    }

    static class Config extends ModelRegistry {
        static int version = 108;

        Config(Context context, String authority) {
            super(context, authority);
        }

        @Override
        public List<Class<?>> createModelClasses() {
            List<Class<?>> classes = super.createModelClasses();
            classes.addAll(Arrays.<Class<?>>asList(Request.class, Journey.class, Leg.class, Mode.class));
            return classes;
        }

        public String getDatabaseName() {
            return "test.sqlite";
        }

        public int getDatabaseVersion() {
            return version;
        }
    }

    public static class Provider extends OrmProvider<Config> {
        static List<String> upgrades = new ArrayList<String>();

        @Override
        protected void onUpgrade(DatabaseHelper helper, SQLiteDatabase db, int oldVersion, int newVersion) {
            upgrades.add(oldVersion + ">" + newVersion);
            new HelperSetupMigration(getContext(), helper, db).run();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private Provider start() {
        return Robolectric.setupContentProvider(Provider.class, "me.nortavel.ormprovider.test");
    }

    private Set<String> tables() {
        Set<String> names = new HashSet<String>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://me.nortavel.ormprovider.test/sqlite_master"),
                new String[] {"name"}, "type = ?", new String[] {"table"}, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void freshInstallCreatesTheTableOfEveryModel() {
        start();
        assertTrue(tables().containsAll(Arrays.asList("requests", "journeys", "legs", "modes")));
    }

    @Test
    public void upgradeGoesToTheAppsMigrations() {
        SQLiteDatabase old = context.openOrCreateDatabase("test.sqlite", 0, null);
        old.execSQL("CREATE TABLE requests (_id INTEGER PRIMARY KEY, title TEXT)");
        old.execSQL("CREATE TABLE stops (_id INTEGER PRIMARY KEY)");
        old.setVersion(108);
        old.close();
        Config.version = 109;
        Provider.upgrades.clear();
        start();
        try {
            Request request = new Request();
            request.mName = "rebuilt";
            new EntityLoader<Request>(context, Request.class).insert(request);
        } finally {
            Config.version = 108;
        }
        assertEquals(Collections.singletonList("108>109"), Provider.upgrades);
        assertTrue(tables().contains("journeys") && !tables().contains("stops"));
    }

    @Test
    public void entityLoaderInsertsFindsUpdatesCountsAndDeletes() {
        start();
        // a locking loader, as the sync adapter uses
        EntityLoader<Request> loader = new EntityLoader<Request>(context, Request.class, null, true);
        Request request = new Request();
        request.mName = "Breda";
        request.mDeparture = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
        request.mDeparture.setTimeInMillis(1005);
        loader.insert(request);
        Request other = new Request();
        other.mName = "Tilburg";
        loader.insert(other);

        Request found = loader.findById(request.mId);
        assertEquals("Breda", found.mName);
        assertEquals(1005, found.mDeparture.getTimeInMillis());
        assertEquals("Europe/Amsterdam", found.mDeparture.getTimeZone().getID());
        Calendar later = Calendar.getInstance();
        later.setTimeInMillis(2000);
        assertEquals(request.mId, loader.where("mName = ? AND departure < ?", "Breda", later).first().mId);

        found.mName = "Goirle";
        loader.update(found);
        assertEquals("Goirle", loader.where("departure IS NOT NULL").list().get(0).mName);
        assertEquals(2, loader.count());
        loader.delete(found);
        assertEquals(1, loader.count());
        assertNull(loader.findById(request.mId));
    }

    private Journey journeyWithTwoLegs() {
        Journey journey = new Journey();
        journey.mLegs = new ArrayList<Leg>();
        for (String name : new String[] {"bus", "train"}) {
            Leg leg = new Leg();
            leg.mMode = new Mode();
            leg.mMode.mName = name;
            journey.mLegs.add(leg);
        }
        new EntityLoader<Journey>(context, Journey.class).include("mLegs(mMode)").save(journey);
        return journey;
    }

    @Test
    public void includeLoadsNestedRelations() {
        start();
        Journey saved = journeyWithTwoLegs();

        Journey journey = new EntityLoader<Journey>(context, Journey.class).include("mLegs(mMode)").findById(saved.mId);
        assertEquals(2, journey.mLegs.size());
        assertEquals("bus", journey.mLegs.get(0).mMode.mName);
        assertEquals("train", journey.mLegs.get(1).mMode.mName);
        // without include a reference holds only the id
        Leg leg = new EntityLoader<Leg>(context, Leg.class).findById(journey.mLegs.get(1).mId);
        assertEquals(saved.mLegs.get(1).mMode.mId, leg.mMode.mId);
        assertNull(leg.mMode.mName);
    }

    @Test
    public void changeIdMovesTheRowAndItsReferences() {
        start();
        Journey saved = journeyWithTwoLegs();
        EntityLoader<Journey> loader = new EntityLoader<Journey>(context, Journey.class);

        assertEquals(Collections.singletonMap(saved.mId, 500L), loader.changeId(saved.mId, 500, true));
        assertNull(loader.findById(saved.mId));
        assertEquals(2, loader.include("mLegs").findById(500).mLegs.size());
        // the id is taken now
        assertTrue(loader.changeId(journeyWithTwoLegs().mId, 500, true).isEmpty());
    }

    @Test
    public void listLoaderDeliversAgainAfterAnUpdate() throws InterruptedException {
        start();
        EntityLoader<Mode> modes = new EntityLoader<Mode>(context, Mode.class);
        Mode mode = new Mode();
        mode.mName = "bus";
        modes.insert(mode);
        final List<String> delivered = new ArrayList<String>();
        ListLoader<Mode> loader = new ListLoader<Mode>(context, Mode.class);
        loader.registerListener(0, (l, result) -> delivered.add(((List<Mode>) ((LoaderResult) result).getData()).get(0).mName));
        loader.startLoading();
        awaitDeliveries(delivered, 1);

        mode.mName = "tram";
        modes.update(mode);
        awaitDeliveries(delivered, 2);
        assertEquals(Arrays.asList("bus", "tram"), delivered);
    }

    private static void awaitDeliveries(List<String> delivered, int count) throws InterruptedException {
        for (int i = 0; i < 500 && delivered.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test(expected = TableExistsException.class)
    public void creatingAnExistingTableFails() {
        Provider provider = start();
        DatabaseHelper helper = new DatabaseHelper(provider);
        helper.createTables(helper.getWritableDatabase());
    }
}
