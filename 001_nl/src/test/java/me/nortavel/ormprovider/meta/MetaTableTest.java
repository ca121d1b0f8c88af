/*
 * Tests MetaTable, which derives SQLite tables from annotated model classes. The tests check that
 * a migrated legacy table matches the generated CREATE TABLE, that Calendar fields become UTC text
 * plus a zone column which CalendarParser round-trips, that a TableNode relation spec resolves
 * to-many and to-one columns to their foreign columns, and that a class without a table annotation
 * is refused.
 */
package me.nortavel.ormprovider.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import me.nortavel.ormprovider.parsing.CalendarParser;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.util.TimeZoneUtils;

import nl.selvoto.gbb.data.DatabaseMigration;
import nl.selvoto.travelkit.model.Mode;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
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
            // Columns 1, 2, 3 and 5 of table_info are name, type, notnull and pk; a sorted set
            // makes column order irrelevant.
            columns.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getInt(3) + " " + cursor.getInt(5));
        }
        cursor.close();
        return columns;
    }

    @Test
    public void modelTableIsTheTableTheMigrationBuilds() {
        // DatabaseMigration rebuilds reverse_geocode_results when it finds a legacy database
        SQLiteDatabase migrated = SQLiteDatabase.create(null);
        // An in-memory database with __meta_table and the old column sets, so the migration finds
        // the legacy shape.
        migrated.execSQL("CREATE TABLE __meta_table (_id INTEGER)");
        migrated.execSQL("CREATE TABLE reverse_geocode_results (mId INTEGER, json TEXT, country TEXT, lat REAL, long REAL)");
        migrated.execSQL("CREATE TABLE travel_locations (mId, lat, lon, title, sub_title, times_used, type, contact_address_id, stop_id, poi_id)");
        new DatabaseMigration(migrated).run();

        SQLiteDatabase created = SQLiteDatabase.create(null);
        created.execSQL(MetaTable.forClass(ReverseGeocodeResult.class).getCreateTableSql());
        // Equal sets mean the same names, declared types, NOT NULL flags and key positions.
        assertEquals(columns(migrated, "reverse_geocode_results"), columns(created, "reverse_geocode_results"));
        migrated.close();
        created.close();
    }

    @Test
    public void calendarIsStoredAsUtcTextBesideItsZone() {
        // as DatabaseMigration builds the trips: a date and its zone, a reference, a number
        String sql = MetaTable.forClass(Trip.class).getCreateTableSql();
        // The SQL is the failure message. The checks cover an autoincrement id, a Calendar as two
        // TEXT columns, a reference as an INTEGER column, and duration as NOT NULL.
        assertTrue(sql, sql.contains("[_id] INTEGER PRIMARY KEY AUTOINCREMENT, ")
                && sql.contains(", [departure_date] TEXT, [departure_date_timeZoneId] TEXT, ")
                && sql.contains(", [planner_request_ov_id] INTEGER, ") && sql.contains(", [duration] INTEGER NOT NULL, "));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
        // The calendar is in Amsterdam time, which in 1970 was an hour ahead, yet format gives
        // 00:00:01 UTC, so the text ignores the zone.
        calendar.setTimeInMillis(1005);
        // the text DatabaseMigration.formatTimestamp makes of 1005 ms
        assertEquals("1970-01-01T00:00:01:005", CalendarParser.format(calendar));
        // The zone is stored apart, and parsing with its id restores both the instant and the
        // zone.
        Calendar read = CalendarParser.parse(CalendarParser.format(calendar), TimeZoneUtils.toId(calendar.getTimeZone()));
        assertEquals(1005, read.getTimeInMillis());
        assertEquals("Europe/Amsterdam", read.getTimeZone().getID());
    }

    @Test
    public void relationSpecGivesTheColumnsOfEachRelation() {
        // Parentheses nest a child's own relations and commas separate siblings: the ov trips with
        // their legs and each leg's mode, plus the car trips.
        TableNode root = new TableNode(PlannerRequest.class, "mOvTrips(mTripLegs(mMode)),mCarTrips");
        MetaColumn ovTrips = root.getChild("mOvTrips").getColumn();
        assertTrue(ovTrips.isToMany() && ovTrips.isVirtual());
        // each list holds the trips whose own reference points back, named by its foreignKey
        assertSame(MetaTable.forClass(Trip.class).getColumn("mPlannerRequestOv"), ovTrips.getForeignColumn());
        // The car trip list resolves to Trip's planner_request_car_id column, separate from the ov
        // one.
        assertEquals("planner_request_car_id", root.getChild("mCarTrips").getColumn().getForeignColumn().getColumnName());

        TableNode legs = root.getChild("mOvTrips").getChild("mTripLegs");
        assertEquals("trip_id", legs.getColumn().getForeignColumn().getColumnName());
        MetaColumn mode = legs.getChild("mMode").getColumn();
        assertTrue(mode.isToOne());
        // A to-one relation points at the id column of Mode's table.
        assertSame(MetaTable.forClass(Mode.class).getIdColumn(), mode.getForeignColumn());
        assertSame(MetaTable.forClass(TripLeg.class), legs.getTable());
    }

    @Test(expected = IllegalArgumentException.class)
    public void classWithoutTableAnnotationIsNoTable() {
        // String carries no table annotation, so forClass throws.
        MetaTable.forClass(String.class);
    }
}
