/*
 * Upgrades the SQLite schema by running migration steps keyed by target version in ascending
 * order. onUpgrade fills a TreeMap with the built-in steps and lets registerMigrations add or
 * replace entries. It then runs every entry whose key is above oldVersion and no higher than
 * newVersion, each step in its own transaction and followed by a VACUUM. The inherited OrmProvider
 * upgrade runs only when no entry is keyed exactly at newVersion.
 */
package nl.selvoto.travelkit.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.TreeMap;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.OrmProvider;
import me.nortavel.ormprovider.migration.ProviderMigration;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.migration.AddGrandParentCascadeMigration;
import me.nortavel.ormsync.migration.CreateFileRequestsMigration;

public abstract class TravelkitProvider<T extends TravelkitConfig> extends OrmProvider<T> {
    @Override
    protected void onUpgrade(DatabaseHelper dbHelper, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keys are the versions each step brings the database to, and the TreeMap orders steps by
        // key. The number in a class name does not decide when it runs: PassingTimeMigration60
        // runs at key 61 and GreenTablesRebuildMigration97 at key 99.
        TreeMap<Integer, Runnable> migrations = new TreeMap<>();
        migrations.put(Integer.valueOf(61), new PassingTimeMigration60(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(63), new PoiNewsTablesMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(64), new TripsFavoriteMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(65), new DisturbancesPlannedMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(66), new StopsStringIdMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(67), new UsersTfCustomerIdMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(68), new UsersFullNameMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(69), new WorkawayResponseMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(70), new TicketTableMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(71), new WalkingRouteMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(72), new EmailRegistrationsMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(73), new UsersDistanceMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(74), new TravelLocationsPoiMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(75), new TicketStopsClustersMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(76), new TripLegsFavoriteMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(77), new UsersFullNameCheckMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(78), new DropDisturbancesMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(79), new LinePositionsMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(80), new UsersAppIdMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(81), new GoAboutTablesMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(82), new PlannerRequestsHrefMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(83), new TripLegStopDelayMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(84), new PassingTimeDeviationMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(85), new TripsGeofenceMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(86), new GoAboutLocationMigration(getContext(), dbHelper, db));
        // DummyMigration entries fill versions with no schema change. Because a key exists, an
        // upgrade that targets such a version, say 88, still sets handledSchema and skips the base
        // upgrade.
        migrations.put(Integer.valueOf(87), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(88), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(89), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(90), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(91), new BuzzCreditTablesMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(92), new UsersCreditsMigration92(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(93), new GreenTablesMigration93(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(94), new GcmNotificationsMigration94(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(95), new TripInterchangesMigration95(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(96), new DisruptionsMigration96(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(97), new AddGrandParentCascadeMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(98), new CreateFileRequestsMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(99), new GreenTablesRebuildMigration97(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(100), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(101), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(102), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(103), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(104), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(104), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(105), new ProviderMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(106), new DummyMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(107), new TripsWarningsMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(108), new LinesDirectionMigration(getContext(), dbHelper, db));
        migrations.put(Integer.valueOf(109), new DummyMigration(getContext(), dbHelper, db));
        // This is called after the built-in entries are added, so a subclass that puts an existing
        // key replaces that step, and a new key inserts a step in version order.
        registerMigrations(migrations, dbHelper, db);
        // Each migration above the old version runs in its own transaction; without one for the
        // target version, the base upgrade runs afterwards.
        boolean handledSchema = false;
        // The lower bound is exclusive and the upper bound inclusive. Going from 95 to 109 runs
        // keys 96 through 109, which is 14 steps, and key 109 marks the schema as handled.
        for (Map.Entry<Integer, Runnable> kv : migrations.subMap(Integer.valueOf(oldVersion), false, Integer.valueOf(newVersion), true).entrySet()) {
            db.beginTransaction();
            try {
                if (kv.getKey().equals(Integer.valueOf(newVersion))) {
                    handledSchema = true;
                }
                ModelRegistry.init(getContext());
                // If a step throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back only that step. Steps already finished stay committed, and the exception
                // leaves onUpgrade, so later steps and the base upgrade do not run.
                kv.getValue().run();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The VACUUM comes after endTransaction because SQLite refuses VACUUM inside an open
            // transaction.
            db.rawQuery("VACUUM;", new String[0]).close();
            Logger.log(new Object[]{"VACUUM;"});
        }
        // Example: going from 50 to 60 selects no entries at all, because the lowest key is 61, so
        // the upgrade falls through to OrmProvider.
        if (!handledSchema) {
            super.onUpgrade(dbHelper, db, oldVersion, newVersion);
        }
    }

    /**
     * This is an empty extension point that runs before any step executes. Subclasses override it
     * to put their own version-keyed Runnables into the shared map.
     */
    public void registerMigrations(TreeMap<Integer, Runnable> migrations, DatabaseHelper dbHelper, SQLiteDatabase db) {
    }
}
