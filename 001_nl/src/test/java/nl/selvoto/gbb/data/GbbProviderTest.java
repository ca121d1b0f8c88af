/*
 * Robolectric tests of the provider that the manifest declares under nl.selvoto.gbb.provider and
 * of the database it keeps. provider() fetches the in-process instance, and tables() lists table
 * names by querying sqlite_master through the resolver. The tests cover a fresh schema, an upgrade
 * of a file stamped version 108, round trips of three models through EntityLoader, the creation of
 * the current user and the error on creating tables twice.
 */
package nl.selvoto.gbb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.exception.TableExistsException;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.parsing.RowParser;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GbbProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // the provider of the manifest, which Android creates when the process starts
    private GbbProvider provider() {
        // acquireContentProviderClient returns the client for this authority, and
        // getLocalContentProvider returns the provider object living in this process. The cast
        // fails if the authority maps to another class.
        return (GbbProvider) context.getContentResolver().acquireContentProviderClient("nl.selvoto.gbb.provider").getLocalContentProvider();
    }

    @Before
    public void start() {
        // The provider is resolved before each test, so a missing or mismapped provider fails
        // here.
        provider();
    }

    private Set<String> tables() {
        Set<String> names = new HashSet<String>();
        // The provider answers the path sqlite_master, so SQLite's own catalog is read through it.
        // "type = ?" with "table" keeps tables and leaves out indexes and views.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://nl.selvoto.gbb.provider/sqlite_master"),
                new String[] {"name"}, "type = ?", new String[] {"table"}, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void freshInstallCreatesTheTableOfEveryModel() {
        Set<String> tables = tables();
        for (Class<?> model : provider().getConfig().getModelClasses()) {
            MetaTable<?> table = MetaTable.forClass(model);
            // External tables may be missing, and the table name is the failure message.
            assertTrue(table.getTableName(), table.isExternal() || tables.contains(table.getTableName()));
        }
        // client_mutations and file_requests must exist as well.
        assertTrue(tables.contains("client_mutations") && tables.contains("file_requests"));
    }

    @Test
    public void version108IsUpgradedByTheAppsMigrations() {
        // The file is written straight with SQLite and stamped 108, with an old lines table and a
        // clusters table.
        SQLiteDatabase db = context.openOrCreateDatabase("travelkitv2.sqlite", 0, null);
        db.execSQL("CREATE TABLE lines (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE clusters (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.setVersion(108);
        db.close();
        // This is the provider query that follows the write, and the assertions below show the
        // file was upgraded.
        Set<String> tables = tables();
        // version 109 builds the schema again from the models
        assertTrue(tables.contains("trips") && !tables.contains("clusters"));
        db = context.openOrCreateDatabase("travelkitv2.sqlite", 0, null);
        assertEquals(109, db.getVersion());
        // rawQuery compiles the statement, so it throws unless lines now has these columns, and
        // the cursor is closed at once.
        db.rawQuery("SELECT mDirectionId, mInternalLineNumber FROM lines", null).close();
        db.close();
    }

    @Test
    public void entityLoaderWritesAndReadsTheAppsModels() {
        EntityLoader<User> users = new EntityLoader<User>(context, User.class);
        User user = new User("anna", "secret", "account", "app");
        users.insert(user);
        users.insert(new User("bob", null, null, null));
        assertEquals("anna", users.findById(user.getId()).getName());
        // The lookup uses the column names username and password, and first() gives the matching
        // row.
        assertEquals(user.getId(), users.where("username = ? AND password = ?", "anna", "secret").first().getId());
        user.setLat(51.5);
        users.update(user);
        // With a delta of 0, the stored double must come back exactly.
        assertEquals(51.5, users.findById(user.getId()).getLat(), 0);
        assertEquals(2, users.count());
        users.delete(user);
        assertEquals(1, users.count());
        assertNull(users.findById(user.getId()));

        EntityLoader<PlannerRequest> requests = new EntityLoader<PlannerRequest>(context, PlannerRequest.class);
        PlannerRequest request = new PlannerRequest();
        request.setFromDescription("Breda");
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
        // The date is 1005 ms after the epoch, in the Amsterdam zone.
        date.setTimeInMillis(1005);
        request.setTravelDate(date);
        requests.insert(request);
        // The current Calendar is the bound argument, so any travel date before now matches.
        PlannerRequest found = requests.where("travel_date < ?", Calendar.getInstance()).first();
        assertEquals("Breda", found.getFromDescription());
        assertEquals(1005, found.getTravelDate().getTimeInMillis());
        // The zone id must survive the round trip along with the millis.
        assertEquals("Europe/Amsterdam", found.getTravelDate().getTimeZone().getID());
        found.setToDescription("Tilburg");
        requests.update(found);
        assertEquals("Tilburg", requests.findById(request.getId()).getToDescription());
        assertEquals(1, requests.count());

        EntityLoader<Trip> trips = new EntityLoader<Trip>(context, Trip.class);
        Trip trip = RowParser.forClass(Trip.class).createInstance();
        // The Trip is created through RowParser, and its request is set through MetaTable's column
        // for mPlannerRequestOv. The query then finds it by planner_request_ov_id holding the
        // request's id.
        MetaTable.forClass(Trip.class).getColumn("mPlannerRequestOv").setValue(trip, request);
        trip.setFavorite(true);
        trips.insert(trip);
        Trip stored = trips.where("planner_request_ov_id = ?", request.getId()).first();
        assertTrue(stored.isFavorite());
        stored.setFavorite(false);
        trips.update(stored);
        assertFalse(trips.findById(trip.getId()).isFavorite());
        assertEquals(1, trips.count());
        trips.delete(stored);
        requests.delete(found);
        // Both deletes must leave no rows in either table.
        assertEquals(0, trips.count() + requests.count());
    }

    @Test
    public void currentUserIsCreatedByTheAppWhenNoneIsStored() {
        User user = TravelKitApplication.getCurrentUser(context);
        assertEquals("YOUR_API_KEY", user.getTfAccountId());
        assertEquals("gbb-android", user.getTfAppId());
        assertEquals(User.defaultLon, user.getLon(), 0);
        // A second call returns the same stored user, and the count shows that no second row was
        // made.
        assertEquals(user.getId(), TravelKitApplication.getCurrentUser(context).getId());
        assertEquals(1, new EntityLoader<User>(context, User.class).count());
    }

    @Test(expected = TableExistsException.class)
    public void creatingAnExistingTableFails() {
        // A second DatabaseHelper on the same provider tries to create the tables again on the
        // existing database, which must throw TableExistsException.
        DatabaseHelper helper = new DatabaseHelper(provider());
        helper.createTables(helper.getWritableDatabase());
    }
}
