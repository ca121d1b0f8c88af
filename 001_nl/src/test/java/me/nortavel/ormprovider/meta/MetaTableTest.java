package me.nortavel.ormprovider.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.parsing.CalendarParser;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.util.TimeZoneUtils;
import me.nortavel.ormsync.model.SyncUserOld;

import nl.selvoto.gbb.data.DatabaseMigration;
import nl.selvoto.travelkit.model.geo.ReverseGeocodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaTableTest {

    // name, declared type, NOT NULL and primary key of each column, as SQLite reports them
    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> columns = new TreeSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getInt(3) + " " + cursor.getInt(5));
        }
        cursor.close();
        return columns;
    }

    @Test
    public void modelTableIsTheTableTheMigrationBuilds() {
        // DatabaseMigration rebuilds reverse_geocode_results when it finds a legacy database
        SQLiteDatabase migrated = SQLiteDatabase.create(null);
        migrated.execSQL("CREATE TABLE __meta_table (_id INTEGER)");
        migrated.execSQL("CREATE TABLE reverse_geocode_results (mId INTEGER, json TEXT, country TEXT, lat REAL, long REAL)");
        migrated.execSQL("CREATE TABLE travel_locations (mId, lat, lon, title, sub_title, times_used, type, contact_address_id, stop_id, poi_id)");
        new DatabaseMigration(migrated).run();

        SQLiteDatabase created = SQLiteDatabase.create(null);
        created.execSQL(MetaTable.forClass(ReverseGeocodeResult.class).getCreateTableSql());
        assertEquals(columns(migrated, "reverse_geocode_results"), columns(created, "reverse_geocode_results"));
        migrated.close();
        created.close();
    }

    @Test
    public void calendarIsStoredAsUtcTextBesideItsZone() {
        String sql = MetaTable.forClass(SyncUserOld.class).getCreateTableSql();
        assertTrue(sql, sql.contains("[_id] INTEGER PRIMARY KEY AUTOINCREMENT, ")
                && sql.contains(", [last_sync] TEXT, [last_sync_timeZoneId] TEXT, ")
                && sql.contains(", [logged_in] INTEGER NOT NULL)"));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
        calendar.setTimeInMillis(1005);
        // the text DatabaseMigration.formatTimestamp makes of 1005 ms
        assertEquals("1970-01-01T00:00:01:005", CalendarParser.format(calendar));
        Calendar read = CalendarParser.parse(CalendarParser.format(calendar), TimeZoneUtils.toId(calendar.getTimeZone()));
        assertEquals(1005, read.getTimeInMillis());
        assertEquals("Europe/Amsterdam", read.getTimeZone().getID());
    }

    @NotifyOnChange(table = "requests")
    static class Request {
        @Column(name = "_id", primaryKey = true) long mId;
        @Column(foreignKey = "request_ov_id") List<Journey> mOvJourneys;
        @Column(foreignKey = "request_car_id") List<Journey> mCarJourneys;
    }

    @NotifyOnChange(table = "journeys")
    static class Journey {
        @Column(name = "request_ov_id", foreignKey = "request_ov_id") Request mRequestOv;
        @Column(name = "request_car_id", foreignKey = "request_car_id") Request mRequestCar;
        @Column List<Leg> mLegs;
    }

    @NotifyOnChange(table = "legs")
    static class Leg {
        @Column Journey mJourney;
        @Column(name = "mode_id") Request mMode;
    }

    @Test
    public void relationSpecGivesTheColumnsOfEachRelation() {
        TableNode root = new TableNode(Request.class, "mOvJourneys(mLegs(mMode)),mCarJourneys");
        MetaColumn ovJourneys = root.getChild("mOvJourneys").getColumn();
        assertTrue(ovJourneys.isToMany() && ovJourneys.isVirtual());
        // each list holds the journeys whose own reference points back, named by its foreignKey
        assertSame(MetaTable.forClass(Journey.class).getColumn("mRequestOv"), ovJourneys.getForeignColumn());
        assertEquals("request_car_id", root.getChild("mCarJourneys").getColumn().getForeignColumn().getColumnName());

        TableNode legs = root.getChild("mOvJourneys").getChild("mLegs");
        assertEquals("mJourney_id", legs.getColumn().getForeignColumn().getColumnName());
        MetaColumn mode = legs.getChild("mMode").getColumn();
        assertTrue(mode.isToOne());
        assertSame(MetaTable.forClass(Request.class).getIdColumn(), mode.getForeignColumn());
        assertEquals("CREATE TABLE [legs] ([mJourney_id] INTEGER, [mode_id] INTEGER)", legs.getTable().getCreateTableSql());

        Leg leg = new Leg();
        Request request = new Request();
        mode.setValue(leg, request);
        assertSame(request, mode.getValue(leg));
    }

    @Test(expected = IllegalArgumentException.class)
    public void classWithoutTableAnnotationIsNoTable() {
        MetaTable.forClass(String.class);
    }
}
