/*
 * Builds the database migration table for a content provider that extends TravelkitProvider and
 * uses GbbProviderConfig as its configuration. The one override fills a TreeMap from integer keys
 * to Runnable steps. Each step is built up front with the provider's context, the DatabaseHelper
 * and the open SQLiteDatabase it is handed, and none of them runs while the map is filled. A
 * TreeMap sorts by key, so anything reading the map back sees the steps in ascending key order,
 * not in the order of the put calls. The steps come from the travelkit package and from the
 * ormprovider and ormsync libraries.
 */
package nl.selvoto.gbb.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.TreeMap;

import me.nortavel.ormprovider.migration.ProviderMigration;
import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormsync.migration.AddGrandParentCascadeMigration;
import me.nortavel.ormsync.migration.CreateFileRequestsMigration;
import nl.selvoto.travelkit.data.PassingTimeMigration60;
import nl.selvoto.travelkit.data.TravelkitProvider;
import nl.selvoto.travelkit.data.UsersCreditsMigration92;
import nl.selvoto.travelkit.data.GreenTablesMigration93;
import nl.selvoto.travelkit.data.GcmNotificationsMigration94;
import nl.selvoto.travelkit.data.TripInterchangesMigration95;
import nl.selvoto.travelkit.data.DisruptionsMigration96;
import nl.selvoto.travelkit.data.GreenTablesRebuildMigration97;
import nl.selvoto.travelkit.data.TripsWarningsMigration;
import nl.selvoto.travelkit.data.LinesDirectionMigration;
import nl.selvoto.travelkit.data.HelperSetupMigration;
import nl.selvoto.travelkit.data.DummyMigration;
import nl.selvoto.travelkit.data.PoiNewsTablesMigration;
import nl.selvoto.travelkit.data.TripsFavoriteMigration;
import nl.selvoto.travelkit.data.DisturbancesPlannedMigration;
import nl.selvoto.travelkit.data.StopsStringIdMigration;
import nl.selvoto.travelkit.data.UsersTfCustomerIdMigration;
import nl.selvoto.travelkit.data.UsersFullNameMigration;
import nl.selvoto.travelkit.data.WorkawayResponseMigration;
import nl.selvoto.travelkit.data.TicketTableMigration;
import nl.selvoto.travelkit.data.WalkingRouteMigration;
import nl.selvoto.travelkit.data.EmailRegistrationsMigration;
import nl.selvoto.travelkit.data.UsersDistanceMigration;
import nl.selvoto.travelkit.data.TravelLocationsPoiMigration;
import nl.selvoto.travelkit.data.TicketStopsClustersMigration;
import nl.selvoto.travelkit.data.TripLegsFavoriteMigration;
import nl.selvoto.travelkit.data.UsersFullNameCheckMigration;
import nl.selvoto.travelkit.data.DropDisturbancesMigration;
import nl.selvoto.travelkit.data.UsersAppIdMigration;
import nl.selvoto.travelkit.data.GoAboutTablesMigration;
import nl.selvoto.travelkit.data.PlannerRequestsHrefMigration;
import nl.selvoto.travelkit.data.TripLegStopDelayMigration;
import nl.selvoto.travelkit.data.PassingTimeDeviationMigration;
import nl.selvoto.travelkit.data.TripsGeofenceMigration;
import nl.selvoto.travelkit.data.GoAboutLocationMigration;
import nl.selvoto.travelkit.data.BuzzCreditTablesMigration;

/**
 * Provider subclass whose only addition is the migration table below; its type argument ties it to
 * GbbProviderConfig.
 */
public class GbbProvider extends TravelkitProvider<GbbProviderConfig>
{

    /**
     * Adds an entry for every key from 61 to 109 except 62. Nothing here calls run, so running the
     * steps and choosing which keys apply is left to whoever receives the map.
     */
    @Override
    public void registerMigrations(TreeMap<Integer, Runnable> migrations, DatabaseHelper helper, SQLiteDatabase database)
    {
        // An entry's place in the order comes from its map key, not from any number in the class
        // name: key 61 holds PassingTimeMigration60, and key 99 holds
        // GreenTablesRebuildMigration97.
        migrations.put(61, new PassingTimeMigration60(getContext(), helper, database));
        migrations.put(63, new PoiNewsTablesMigration(getContext(), helper, database));
        migrations.put(64, new TripsFavoriteMigration(getContext(), helper, database));
        migrations.put(65, new DisturbancesPlannedMigration(getContext(), helper, database));
        migrations.put(66, new StopsStringIdMigration(getContext(), helper, database));
        migrations.put(67, new UsersTfCustomerIdMigration(getContext(), helper, database));
        migrations.put(68, new UsersFullNameMigration(getContext(), helper, database));
        migrations.put(69, new WorkawayResponseMigration(getContext(), helper, database));
        migrations.put(70, new TicketTableMigration(getContext(), helper, database));
        migrations.put(71, new WalkingRouteMigration(getContext(), helper, database));
        migrations.put(72, new EmailRegistrationsMigration(getContext(), helper, database));
        migrations.put(73, new UsersDistanceMigration(getContext(), helper, database));
        migrations.put(74, new TravelLocationsPoiMigration(getContext(), helper, database));
        migrations.put(75, new TicketStopsClustersMigration(getContext(), helper, database));
        migrations.put(76, new TripLegsFavoriteMigration(getContext(), helper, database));
        migrations.put(77, new UsersFullNameCheckMigration(getContext(), helper, database));
        migrations.put(78, new DropDisturbancesMigration(getContext(), helper, database));
        // Unlike its neighbours, this step is given only the database, with no context or helper.
        migrations.put(79, new DatabaseMigration(database));
        migrations.put(80, new UsersAppIdMigration(getContext(), helper, database));
        migrations.put(81, new GoAboutTablesMigration(getContext(), helper, database));
        migrations.put(82, new PlannerRequestsHrefMigration(getContext(), helper, database));
        migrations.put(83, new TripLegStopDelayMigration(getContext(), helper, database));
        migrations.put(84, new PassingTimeDeviationMigration(getContext(), helper, database));
        migrations.put(85, new TripsGeofenceMigration(getContext(), helper, database));
        migrations.put(86, new GoAboutLocationMigration(getContext(), helper, database));
        // DummyMigration instances fill keys 87 to 90, 100 to 104 and 106, so those keys have
        // entries even though no specific step class is attached to them.
        migrations.put(87, new DummyMigration(getContext(), helper, database));
        migrations.put(88, new DummyMigration(getContext(), helper, database));
        migrations.put(89, new DummyMigration(getContext(), helper, database));
        migrations.put(90, new DummyMigration(getContext(), helper, database));
        migrations.put(91, new BuzzCreditTablesMigration(getContext(), helper, database));
        migrations.put(92, new UsersCreditsMigration92(getContext(), helper, database));
        migrations.put(93, new GreenTablesMigration93(getContext(), helper, database));
        migrations.put(94, new GcmNotificationsMigration94(getContext(), helper, database));
        migrations.put(95, new TripInterchangesMigration95(getContext(), helper, database));
        migrations.put(96, new DisruptionsMigration96(getContext(), helper, database));
        // Keys 97 and 98 hold steps from the ormsync library rather than travelkit, and key 105
        // holds ProviderMigration from ormprovider.
        migrations.put(97, new AddGrandParentCascadeMigration(getContext(), helper, database));
        migrations.put(98, new CreateFileRequestsMigration(getContext(), helper, database));
        migrations.put(99, new GreenTablesRebuildMigration97(getContext(), helper, database));
        migrations.put(100, new DummyMigration(getContext(), helper, database));
        migrations.put(101, new DummyMigration(getContext(), helper, database));
        migrations.put(102, new DummyMigration(getContext(), helper, database));
        migrations.put(103, new DummyMigration(getContext(), helper, database));
        migrations.put(104, new DummyMigration(getContext(), helper, database));
        // Putting a key that is already present replaces the stored value, so the map keeps a
        // single entry at 104: this instance, not the one created on the line above.
        migrations.put(104, new DummyMigration(getContext(), helper, database));
        migrations.put(105, new ProviderMigration(getContext(), helper, database));
        migrations.put(106, new DummyMigration(getContext(), helper, database));
        migrations.put(107, new TripsWarningsMigration(getContext(), helper, database));
        migrations.put(108, new LinesDirectionMigration(getContext(), helper, database));
        // 109 is the highest key, so this step is the last entry in the map's ascending order.
        migrations.put(109, new HelperSetupMigration(getContext(), helper, database));
    }

}
