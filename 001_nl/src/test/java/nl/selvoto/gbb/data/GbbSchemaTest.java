/*
 * Checks that the database migrations and the model classes agree on the schema. Tables built by
 * running a chain of migrations on an in-memory database are compared, column by column, with the
 * same tables created from each model's create statement. columns() reduces each table to a sorted
 * set of names and types for that comparison. A further test checks that the provider registers a
 * migration for each version in its range.
 */
package nl.selvoto.gbb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.data.BuzzCreditTablesMigration;
import nl.selvoto.travelkit.data.DisruptionsMigration96;
import nl.selvoto.travelkit.data.GcmNotificationsMigration94;
import nl.selvoto.travelkit.data.GreenTablesMigration93;
import nl.selvoto.travelkit.data.GreenTablesRebuildMigration97;
import nl.selvoto.travelkit.data.HelperSetupMigration;
import nl.selvoto.travelkit.data.LinesDirectionMigration;
import nl.selvoto.travelkit.data.PlannerRequestsHrefMigration;
import nl.selvoto.travelkit.data.TripInterchangesMigration95;
import nl.selvoto.travelkit.data.TripsGeofenceMigration;
import nl.selvoto.travelkit.data.TripsWarningsMigration;
import nl.selvoto.travelkit.data.UsersCreditsMigration92;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GbbSchemaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Name and declared type of each column. Timestamps were INTEGER before the text generation
    // of DatabaseMigration, so a timestamp and its _timeZoneId companion are compared by name.
    private static Set<String> columns(SQLiteDatabase db, String table) {
        // Names are first mapped to their declared types, so a column's time zone companion can be
        // looked up before the set is built.
        Map<String, String> types = new HashMap<String, String>();
        // table_info yields one row per column, with the name at index 1 and the declared type at
        // index 2.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            types.put(cursor.getString(1), cursor.getString(2));
        }
        cursor.close();
        // The TreeSet sorts its entries, so the comparison ignores column order.
        Set<String> columns = new TreeSet<String>();
        for (Map.Entry<String, String> column : types.entrySet()) {
            // A column counts as a timestamp when it is itself a _timeZoneId column or has one.
            // For created_at with created_at_timeZoneId, both enter the set bare, while a plain
            // title column enters as "title TEXT".
            boolean timestamp = column.getKey().endsWith("_timeZoneId") || types.containsKey(column.getKey() + "_timeZoneId");
            columns.add(column.getKey() + (timestamp ? "" : " " + column.getValue()));
        }
        return columns;
    }

    private static void assertModelTables(List<Class<?>> models, SQLiteDatabase migrated, String... tables) {
        // Tables are looked up by the name each model's metadata gives.
        Map<String, MetaTable<?>> byName = new HashMap<String, MetaTable<?>>();
        for (Class<?> model : models) {
            byName.put(MetaTable.forClass(model).getTableName(), MetaTable.forClass(model));
        }
        for (String table : tables) {
            // Each listed table must belong to one of the provider's models before its columns are
            // compared.
            assertTrue(table + " has a model", byName.containsKey(table));
            // A fresh in-memory database holds only the model's own create statement, so the
            // expected columns come from the model alone.
            SQLiteDatabase created = SQLiteDatabase.create(null);
            created.execSQL(byName.get(table).getCreateTableSql());
            // The table name is the assertion message, naming which table's columns differ.
            assertEquals(table, columns(migrated, table), columns(created, table));
            created.close();
        }
    }

    @Test
    public void modelTablesAreTheTablesTheMigrationsBuild() {
        // The provider configuration supplies the model classes that every comparison draws on.
        List<Class<?>> models = new GbbProviderConfig(context, "nl.selvoto.gbb").getModelClasses();

        // Versions 91 to 99 create the buzz credit, green, notification and disruption tables
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Only users and subscription exist before these migrations run, each with just its id
        // column.
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE subscription (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // The five migrations run in this order on one database, and the seven tables they build
        // are then compared.
        new BuzzCreditTablesMigration(context, null, db).run();
        new GreenTablesMigration93(context, null, db).run();
        new GcmNotificationsMigration94(context, null, db).run();
        new DisruptionsMigration96(context, null, db).run();
        new GreenTablesRebuildMigration97(context, null, db).run();
        assertModelTables(models, db, "bc_claims", "bc_partners", "green_stops", "green_walks", "green_walk_green_stops",
                "gcm_notifications", "disruptions");
        db.close();

        // Version 79 rebuilds the tables of version 78, here the models' own tables and two that no
        // model holds any more; version 108 adds the line's direction and internal number
        db = SQLiteDatabase.create(null);
        // Every table with a model, except the external ones and line_positions, is created from
        // its model as the starting schema.
        for (Class<?> model : models) {
            MetaTable<?> table = MetaTable.forClass(model);
            if (!table.isExternal() && !table.getTableName().equals("line_positions")) {
                db.execSQL(table.getCreateTableSql());
            }
        }
        // clusters and subscription have no model here, so they are written out as plain create
        // statements.
        db.execSQL("CREATE TABLE clusters (_id INTEGER, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, latitude REAL, longitude REAL, name TEXT)");
        db.execSQL("CREATE TABLE subscription (_id INTEGER, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, detours_id INTEGER)");
        // the file requests of version 78 still had the column that version 98 drops
        db.execSQL("ALTER TABLE file_requests ADD COLUMN last_changed INTEGER");
        // DatabaseMigration rebuilds these tables, and then the six migrations that follow add
        // their columns in order.
        new DatabaseMigration(db).run();
        // versions 82 to 108 add columns of the trips, planner requests, users and lines
        new PlannerRequestsHrefMigration(context, null, db).run();
        new TripsGeofenceMigration(context, null, db).run();
        new UsersCreditsMigration92(context, null, db).run();
        new TripInterchangesMigration95(context, null, db).run();
        new TripsWarningsMigration(context, null, db).run();
        new LinesDirectionMigration(context, null, db).run();
        // three columns of the user that no step adds; version 109 builds every table again from its model
        for (String column : new String[] {"mRemoteId INTEGER", "mNotificationConfigId INTEGER", "mGcmRegistrationId TEXT"}) {
            // The user's three remaining columns are added by hand, so users can match its model
            // like the other five tables.
            db.execSQL("ALTER TABLE users ADD COLUMN " + column);
        }
        assertModelTables(models, db, "lines", "disturbances", "googledirections", "trips", "planner_requests", "users");
        db.close();
    }

    @Test
    public void migrationMapHasAClassForEveryListedVersion() {
        TreeMap<Integer, Runnable> migrations = new TreeMap<Integer, Runnable>();
        // registerMigrations fills the map from schema version to migration object; a null context
        // and an in-memory database are enough, because the test only checks which versions got an
        // entry.
        new GbbProvider().registerMigrations(migrations, null, SQLiteDatabase.create(null));
        // Every version from 61 to 109 must have an entry, except 62, which must have none.
        for (int version = 61; version <= 109; version++) {
            // 62 is listed by neither provider
            assertEquals("version " + version, version != 62, migrations.get(version) != null);
        }
        // getClass must equal HelperSetupMigration exactly, not a subclass.
        assertEquals(HelperSetupMigration.class, migrations.get(109).getClass());
    }
}
