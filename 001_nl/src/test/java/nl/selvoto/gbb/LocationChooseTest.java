/*
 * Robolectric tests of the location chooser and the searches behind it. The first test walks the
 * app from its start: tap opens the chooser from a planner row, type sets the search text and
 * waits for the list to get a new adapter, and pick clicks a row and hands the chooser's result
 * back to the planner by hand. merge runs the given searches in one LocationSearchTask from a
 * fixed point and collects the prefixed titles it reports. Every wait goes through waitFor, which
 * idles the main looper and sleeps between checks, so background work and main-thread callbacks
 * both get to run.
 */
package nl.selvoto.gbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlacePrediction;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.ReverseGeocodeResult;
import nl.selvoto.travelkit.search.GeocodeSearch;
import nl.selvoto.travelkit.search.LocationSearch;
import nl.selvoto.travelkit.search.LocationSearchTask;
import nl.selvoto.travelkit.search.PoiSearch;
import nl.selvoto.travelkit.search.ReverseGeocodeSearch;
import nl.selvoto.travelkit.search.StoredLocationSearch;
import nl.selvoto.travelkit.service.LocationTrackerService;
import nl.selvoto.travelkit.ui.activity.LocationChooseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Choosing the planner's from and to on LocationChooseActivity, from the app's start, with the
 * local server's GoAbout geocoder and a location the user has used before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class LocationChooseTest {

    @Test
    public void choosesFromAndToFromTheStart() throws Exception {
        Activity planner = AppStartTest.start();
        Context app = RuntimeEnvironment.getApplication();
        // the sync that the start asked for: GoAbout's links, then a client token
        AppStartTest.sync(planner);
        // Exactly one token must be stored after the sync, and the searches typed below depend on
        // it.
        assertEquals(1, new EntityLoader<GoAboutAccessToken>(app, GoAboutAccessToken.class).count());
        // It is saved with type 3 and one use, and it is listed below both for "markt" and for an
        // empty text.
        TravelLocation used = new TravelLocation("Marktstraat 5", "Tilburg", new LatLng(51.5585, 5.0840), null);
        used.setType(3);
        used.setTimesUsed(1);
        new EntityLoader<TravelLocation>(app, TravelLocation.class).save(used);

        // The Contacts provider below is registered under the contacts authority, so the chooser's
        // queries there read its in-memory rows.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

        Activity screen = tap(planner, Id.relFrom);
        // the screen follows the device's location: a fix near Eindhoven's station
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.4432);
        fix.setLongitude(5.4796);
        fix.setAccuracy(10);
        // The fix goes through Robolectric's LocationManager shadow, and the tracker service gets
        // one command started by hand.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Robolectric.buildService(LocationTrackerService.class).create().startCommand(0, 1);

        // The expected order is the two geocoder hits for "markt" first, then the stored location
        // whose title also contains it.
        assertEquals(List.of("Markt, 5611 EB Eindhoven", "Markt 's-Hertogenbosch, Markt, 5211 JV 's-Hertogenbosch", "Marktstraat 5"),
                type(screen, "markt"));
        // an empty text: the used location and the place nearest to the device
        assertEquals(List.of("Stationsplein 1, 5611 AB Eindhoven", "Marktstraat 5"), type(screen, ""));

        // The list now holds the empty-text rows, so "markt" is typed again. type waits for a
        // fresh adapter, and pick's position 0 is then the Eindhoven market.
        type(screen, "markt");
        pick(planner, screen, 0, Id.txtvFrom, "Markt, 5611 EB Eindhoven");

        screen = tap(planner, Id.relTo);
        type(screen, "markt");
        pick(planner, screen, 1, Id.txtvTo, "Markt 's-Hertogenbosch, Markt, 5211 JV 's-Hertogenbosch");
        // Setting To must leave From as it was picked before.
        assertEquals("Markt, 5611 EB Eindhoven", ((TextView) planner.findViewById(Id.txtvFrom)).getText().toString());

        // a contact's postal address: the geocoder places it, and the planner shows the contact
        screen = tap(planner, Id.relFrom);
        assertEquals(List.of("Oma Jansen"), type(screen, "oma"));
        // The row shown in the planner joins the contact's name with the street, postcode and city
        // of its postal-address row, in that order.
        pick(planner, screen, 0, Id.txtvFrom, "Oma Jansen, Heuvel, 5038 CS, Tilburg");

        // GoAbout refuses a token that it did not hand out (an expired one): the screen lists what it has
        ContentValues expired = new ContentValues();
        expired.put("mAccessToken", "expired");
        // There is no selection, so every stored token row gets the rejected value before the
        // chooser opens again.
        app.getContentResolver().update(MetaTable.forClass(GoAboutAccessToken.class).getContentUri(), expired, null, null);
        LocationChooseActivity chooser = (LocationChooseActivity) tap(planner, Id.relTo);
        // With the token rejected, only the stored location matches.
        assertEquals(List.of("Marktstraat 5"), type(chooser, "markt"));
        // a place prediction that Google's geocoder cannot place: the screen's error, with retry and cancel
        chooser.onClick(new TravelLocation(new PlacePrediction(new JSONObject().put("description", "Nergensweg 1, Nergenshuizen"))), null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Technische fout", shadowOf(error).getTitle().toString());
        // After the negative button is pressed, the chooser must stay open, so that choice does
        // not finish the screen.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void searchMergeSortsByDistanceAndDropsWhatLiesNearAStoredLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // It is stored with type 10 about 10 m from the Eindhoven market hit, which is close
        // enough for the merge to drop that hit.
        TravelLocation work = new TravelLocation("Werk", "Markt", new LatLng(51.43805, 5.4786), null);
        work.setType(10);
        new EntityLoader<TravelLocation>(app, TravelLocation.class).save(work);

        // from Eindhoven's station: Google's geocoder finds both markets, nearest first
        assertEquals(List.of("Markt", "Markt 's-Hertogenbosch"), merge(new GeocodeSearch("markt", null)));
        // with the stored location, the market 10 m from it is dropped
        assertEquals(List.of("Werk", "Markt 's-Hertogenbosch"), merge(new GeocodeSearch("markt", null), new StoredLocationSearch(app)));

        // the device's location through Google's reverse geocoder, which keeps what it found: a search
        // nearby answers from that cache
        assertEquals(List.of("Huidige locatie: Stationsplein 1"), merge(new ReverseGeocodeSearch(app, 51.4432, 5.4796, "Nederland", true)));
        // The second point is 0.0003° north and 0.0002° west of the first, about 33 m and 14 m
        // away, and it must give the same answer.
        assertEquals(List.of("Huidige locatie: Stationsplein 1"), merge(new ReverseGeocodeSearch(app, 51.4435, 5.4794, "Nederland", true)));
        // one row: the place lies within the cache's margin of the point asked for
        assertEquals(1, new EntityLoader<ReverseGeocodeResult>(app, ReverseGeocodeResult.class).count());
    }

    @Test
    public void usedPlacesSearchSkipsOnlyWhatLiesAtTheUsersPosition() {
        Context app = RuntimeEnvironment.getApplication();
        // The position is set only on the object passed to PoiSearch; nothing here saves it.
        User user = TravelKitApplication.getCurrentUser(app);
        user.setLatitude(51.4432);
        user.setLongitude(5.4796);
        EntityLoader<TravelLocation> locations = new EntityLoader<TravelLocation>(app, TravelLocation.class);
        TravelLocation here = new TravelLocation("Stationsstraat 1", "Eindhoven", new LatLng(51.4432, 5.4796), null);
        // a place used before, 10 km east of the user at the same latitude
        TravelLocation east = new TravelLocation("Molenstraat 3", "Geldrop", new LatLng(51.4432, 5.6236), null);
        for (TravelLocation used : List.of(here, east)) {
            used.setType(3);
            used.setTimesUsed(1);
            locations.save(used);
        }

        // Both titles contain "straat", so only the position decides, and the place at the user's
        // own coordinates is left out.
        assertEquals(List.of("Molenstraat 3"), merge(new PoiSearch("straat", app, user)));
    }

    /**
     * The done flag is a one-element array because the anonymous subclass can capture only
     * effectively final locals, and waitFor polls it until onResults has run. The searches run on
     * the thread pool while the main looper is idled, and the third constructor argument is passed
     * as 0.
     */
    private static List<String> merge(LocationSearch... searches) {
        List<String> titles = new ArrayList<>();
        boolean[] done = new boolean[1];
        new LocationSearchTask(51.4431, 5.4797, 0) {
            @Override
            protected void onResults(List<TravelLocation> results) {
                for (TravelLocation result : results) {
                    titles.add(result.getPrefixedTitle());
                }
                done[0] = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searches);
        waitFor(() -> done[0]);
        return titles;
    }

    /** The device's contacts: one with a postal address in Tilburg. */
    public static class Contacts extends ContentProvider {
        /**
         * The database is built once in onCreate and is read by every query for as long as this
         * provider instance lives.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so the rows exist only
            // inside this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            // data4, data7 and data9 are the columns where ContactsContract's StructuredPostal
            // keeps street, city and postcode, and the mimetype inserted below is that kind's item
            // type.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data4 TEXT, data7 TEXT, data9 TEXT)");
            db.execSQL("INSERT INTO contacts VALUES (1, 'Oma Jansen')");
            db.execSQL("INSERT INTO data VALUES (1, 1, 'vnd.android.cursor.item/postal-address_v2', 'Heuvel', 'Tilburg', '5038 CS')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment names the table, so .../contacts and .../data read the two
            // tables. A URI with no path segment throws here, and no grouping is applied.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only query is used, and each write throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    public static Activity tap(Activity planner, int id) throws Exception {
        planner.findViewById(id).performClick();
        // AppStartTest.next supplies the activity that the click started, and the assert makes
        // sure it is the chooser.
        Activity screen = AppStartTest.next(planner);
        assertEquals(LocationChooseActivity.class, screen.getClass());
        return screen;
    }

    /** Types the text and returns the titles that the list shows once its search is done. */
    public static List<String> type(Activity screen, String text) {
        TextView field = (TextView) screen.findViewById(Id.actvSearch);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The old adapter is kept to detect a new one. The wait ends only when the list holds a
        // different, non-null adapter, so a search that kept the same adapter object would fail
        // the wait.
        Object before = list.getAdapter();
        field.setText(text);
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TravelLocation) list.getAdapter().getItem(i)).getPrefixedTitle());
        }
        return titles;
    }

    /** Picks a row; the planner gets the screen's result as Android hands it back and shows it. */
    public static void pick(Activity planner, Activity screen, int position, int shownIn, String shown) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // populateItems creates the list's row views so getChildAt finds them, and position counts
        // from the first child.
        shadowOf(list).populateItems();
        list.getChildAt(position).performClick();
        waitFor(screen::isFinishing);
        // Robolectric does not pass results between activities by itself, so the chooser's result
        // code and intent go to the planner through receiveResult.
        shadowOf(planner).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TextView text = (TextView) planner.findViewById(shownIn);
        waitFor(() -> text.getText().toString().equals(shown));
        // Twenty further idles, about 1 s, come before the text is checked again, so a later
        // overwrite of the shown text fails the test.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals(shown, text.getText().toString());
    }

    static void waitFor(BooleanSupplier condition) {
        // There are at most 200 rounds, each running the main looper and sleeping 50 ms, about 10
        // s in all, and the last assert fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Queued main-looper work runs first, then the sleep gives other threads time, and an
        // interrupt becomes an unchecked exception.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
