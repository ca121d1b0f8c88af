/*
 * Configures the travel kit on top of OrmSyncConfig. It names the SQLite file and its schema
 * version, lists the model classes for the ORM, and builds sync handlers, TravelLocation objects
 * and activity intents on request. getInstance reaches the registered config through
 * ModelRegistry. Because the class is abstract, many methods here return fixed defaults (null,
 * empty lists, empty hooks) that a concrete subclass can override. getDatabaseVersion has to stay
 * in step with the migration keys in TravelkitProvider.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;
import me.nortavel.ormsync.util.OrmSyncConfig;

import nl.selvoto.travelkit.model.BCClaim;
import nl.selvoto.travelkit.model.BCPartner;
import nl.selvoto.travelkit.model.DirectionsRoute;
import nl.selvoto.travelkit.model.Disruption;
import nl.selvoto.travelkit.model.Disturbance;
import nl.selvoto.travelkit.model.GCMNotification;
import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;
import nl.selvoto.travelkit.model.GreenWalkGreenStop;
import nl.selvoto.travelkit.model.Line;
import nl.selvoto.travelkit.model.LinePosition;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.Mode;
import nl.selvoto.travelkit.model.POI;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.model.PassingTime;
import nl.selvoto.travelkit.model.PlacePrediction;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.PushSubscription;
import nl.selvoto.travelkit.model.Schedule;
import nl.selvoto.travelkit.model.Stop;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.model.TripLegStop;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.WalkingRoute;
import nl.selvoto.travelkit.model.android.Contact;
import nl.selvoto.travelkit.model.android.ContactAddress;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;
import nl.selvoto.travelkit.model.geo.ReverseGeocodeResult;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;
import nl.selvoto.travelkit.model.other.MoopSetting;
import nl.selvoto.travelkit.model.other.SyncModelBase;
import nl.selvoto.travelkit.search.LocationSearch;
import nl.selvoto.travelkit.sync2.PoiReplaceSync;
import nl.selvoto.travelkit.sync2.TravelFeedSource;
import nl.selvoto.travelkit.ui.MenuItemHandler;
import nl.selvoto.travelkit.ui.activity.GCMNotificationDetailActivity;
import nl.selvoto.travelkit.ui.activity.GCMNotificationsMenuActivity;
import nl.selvoto.travelkit.ui.activity.GreenStopsActivity;
import nl.selvoto.travelkit.ui.activity.InfoActivity;
import nl.selvoto.travelkit.ui.activity.POIsActivity;
import nl.selvoto.travelkit.ui.activity.PlannerRequestNewActivity;
import nl.selvoto.travelkit.ui.activity.SettingsActivity;
import nl.selvoto.travelkit.ui.activity.TabbedDepartureActivity;

public abstract class TravelkitConfig extends OrmSyncConfig {
    /**
     * The field is static, so the handler created by getUi is shared by every TravelkitConfig
     * instance in the process.
     */
    private static MenuItemHandler uiComponent;

    public TravelkitConfig(Context context, String authority) {
        super(context, authority);
    }

    /**
     * Crash reporting and analytics both follow isDebug from the base config: they are on in
     * non-debug builds and off in debug ones.
     */
    @Override
    public boolean isCrashReportingEnabled() {
        return !isDebug();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return !isDebug();
    }

    @Override
    public boolean isAutoSyncEnabled() {
        return true;
    }

    @Override
    public String getDatabaseName() {
        return "travelkitv2.sqlite";
    }

    /**
     * This is the highest target key registered in TravelkitProvider.onUpgrade. An upgrade to 109
     * therefore finds its own migration there and skips the inherited OrmProvider upgrade.
     */
    @Override
    public int getDatabaseVersion() {
        return 109;
    }

    @Override
    public List<Class<?>> getModelClasses() {
        // Starts from whatever createModelClasses returns and appends these 32 model classes to
        // that same list.
        List<Class<?>> list = createModelClasses();
        list.add(PlannerRequest.class);
        list.add(Mode.class);
        list.add(Stop.class);
        list.add(Disturbance.class);
        list.add(PushSubscription.class);
        list.add(Line.class);
        list.add(LineStop.class);
        list.add(Trip.class);
        list.add(TripLeg.class);
        list.add(TripLegStop.class);
        list.add(User.class);
        list.add(PassingTime.class);
        list.add(DirectionsRoute.class);
        list.add(TravelLocation.class);
        list.add(Contact.class);
        list.add(ContactAddress.class);
        list.add(ReverseGeocodeResult.class);
        list.add(MoopSetting.class);
        list.add(POI.class);
        list.add(POICategory.class);
        list.add(WalkingRoute.class);
        list.add(LinePosition.class);
        list.add(GoAboutLinks.class);
        list.add(GoAboutAccessToken.class);
        list.add(Schedule.class);
        list.add(BCPartner.class);
        list.add(BCClaim.class);
        list.add(GreenStop.class);
        list.add(GreenWalk.class);
        list.add(GreenWalkGreenStop.class);
        list.add(GCMNotification.class);
        list.add(Disruption.class);
        return list;
    }

    /**
     * The main, primary and sync factories each return a new TravelFeedSource built from the given
     * context and MutationAggregation.
     */
    public BaseSyncHandler createMainRepository(SyncModelBase rootScope, Context context, MutationAggregation mutationAggregation) {
        return new TravelFeedSource(context, mutationAggregation);
    }

    /**
     * Casts the ModelRegistry singleton, so this throws ClassCastException if the registered
     * registry is not a TravelkitConfig.
     */
    public static TravelkitConfig getInstance() {
        return (TravelkitConfig) ModelRegistry.getInstance();
    }

    /**
     * The cache and local repositories, and createLocationInfo below, return null here. Callers
     * get no object unless a subclass overrides these methods.
     */
    public BaseSyncHandler createCacheRepository(Context context, MutationAggregation mutationAggregation) {
        return null;
    }

    public BaseSyncHandler createLocalRepository(Context context, MutationAggregation mutationAggregation) {
        return null;
    }

    public LocationSearch createLocationInfo(double latitude, double longitude, String locale) {
        return null;
    }

    public BaseSyncHandler createPrimaryRepository(Context context, MutationAggregation mutationAggregation) {
        return new TravelFeedSource(context, mutationAggregation);
    }

    public BaseSyncHandler createSyncRepository(Context context, MutationAggregation mutationAggregation) {
        return new TravelFeedSource(context, mutationAggregation);
    }

    /**
     * These settings and lifecycle hooks have empty bodies, so calling them does nothing unless a
     * subclass overrides them.
     */
    public void onSettingsOpened(SettingsActivity activity) {

    }

    public void onStartup() {
    }

    public void onShutdown() {
    }

    /**
     * Each fromX method forwards to the matching TravelLocation constructor. Because they are
     * instance methods, a subclass can override any of them to build the location differently.
     */
    public TravelLocation fromAddressDetails(Address address, String previousLocationId, String previousLocationName, boolean isYourLocationAllowed) {
        return new TravelLocation(address, previousLocationId, previousLocationName, isYourLocationAllowed);
    }

    public TravelLocation fromAddress(Address address) {
        return new TravelLocation(address);
    }

    public TravelLocation fromTripLegStop(TripLegStop stop, boolean showLines) {
        return new TravelLocation(stop, showLines);
    }

    public TravelLocation fromContactAddress(ContactAddress dbAddress, double lat, double lng) {
        return new TravelLocation(dbAddress, lat, lng);
    }

    public TravelLocation fromLocatable(PlacePrediction suggestion) {
        return new TravelLocation(suggestion);
    }

    public TravelLocation fromPoi(POI poi) {
        return new TravelLocation(poi);
    }

    public TravelLocation fromLatLng(LatLng latLng) {
        return new TravelLocation(latLng);
    }

    /**
     * Unlike the other repository factories, the secondary one returns a PoiReplaceSync.
     */
    public BaseSyncHandler createSecondaryRepository(Context context, MutationAggregation mutationAggregation) {
        return new PoiReplaceSync(context, mutationAggregation);
    }

    public String getBaseUrl() {
        return "";
    }

    public String getAppId() {
        return "";
    }

    public String getGoAboutClientId() {
        return "YOUR_GOABOUT_CLIENT_ID";
    }

    public String getGoAboutClientSecret() {
        return "YOUR_GOABOUT_CLIENT_SECRET";
    }

    /**
     * Returns a new empty list on each call, so the base config defines no menu items.
     */
    public List<DrawerMenuItem> getMenuItems() {
        return new ArrayList<>();
    }

    /**
     * Maps a numeric id to an Intent: 1 planner, 2 settings, 3 info, 4 departures, 125 green
     * stops, 126 notification menu. Every other id, including 0 and negative ones, falls to the
     * POI list. For example, id 7 yields an intent for the class that ActivityFinder returns for
     * POIsActivity.
     */
    public Intent createActivityIntent(Context context, int activityId) {
        Intent planIntent;
        switch (activityId) {
            case 4:
                planIntent = new Intent(context, ActivityFinder.findActivityClass(context, TabbedDepartureActivity.class));
                break;
            case 126:
                planIntent = new Intent(context, ActivityFinder.findActivityClass(context, GCMNotificationsMenuActivity.class));
                break;
            case 3:
                // Only this case passes the class straight to the Intent instead of through
                // ActivityFinder.findActivityClass.
                planIntent = new Intent(context, InfoActivity.class);
                break;
            case 2:
                planIntent = new Intent(context, ActivityFinder.findActivityClass(context, SettingsActivity.class));
                break;
            case 1:
                planIntent = new Intent(context, ActivityFinder.findActivityClass(context, PlannerRequestNewActivity.class));
                break;
            case 125:
                planIntent = new Intent(context, ActivityFinder.findActivityClass(context, GreenStopsActivity.class));
                break;
            default:
                planIntent = new Intent(context, ActivityFinder.findActivityClass(context, POIsActivity.class));
                break;
        }
        return planIntent;
    }

    /**
     * Creates the handler on the first call and returns that same static instance on every later
     * call.
     */
    public MenuItemHandler getUi() {
        if (uiComponent != null) {
            return uiComponent;
        }
        uiComponent = new MenuItemHandler();
        return uiComponent;
    }

    /**
     * The GCM sender id and app id both default to null. A subclass has to override them to supply
     * values.
     */
    public String getGcmSenderId() {
        return null;
    }

    public String getGcmAppId() {
        return null;
    }

    public Class getNotificationDetailActivityClass() {
        return GCMNotificationDetailActivity.class;
    }

    public Uri getLogoUri(Context context) {
        return null;
    }

    public Class getSettingsActivityClass() {
        return SettingsActivity.class;
    }
}
