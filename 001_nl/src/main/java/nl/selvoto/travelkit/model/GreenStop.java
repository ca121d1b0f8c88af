/*
 * Persists green stops from the green_stops endpoint, whose list arrives under greenStops. A
 * stop's walks are reached through the GreenWalkGreenStop link rows held in mGreenWalkGreenStops.
 * Sync for this model, GreenWalk and the link rows all goes through GreenDataSync.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.other.SyncModelBase;
import nl.selvoto.travelkit.sync2.GreenDataSync;

/**
 * A stop where green walks start or pass; linked to its walks through GreenWalkGreenStop.
 */
@NotifyOnChange(table = "green_stops")
@SyncEndpoint(path = "green_stops", listPath = "greenStops")
public class GreenStop extends SyncModelBase {

    @Column
    @SerializedField
    private String mTitle;

    @Column
    @SerializedField
    private String mRegion;

    @Column
    @SerializedField
    private double mLatitude;

    @Column
    @SerializedField
    private double mLongitude;

    @Column
    @SerializedField
    private String mLineRoute;

    /**
     * This is stored as a boolean, while the other descriptive fields of a stop are text.
     */
    @Column
    @SerializedField
    private boolean mBigtimetable;

    @Column
    @SerializedField
    private String mFrequency;

    @Column
    @SerializedField
    private String mLines;

    /**
     * This field has no SerializedField, so it is not part of the stop's serialized data; it holds
     * the link rows to walks.
     */
    @Column
    private List<GreenWalkGreenStop> mGreenWalkGreenStops;

    protected GreenStop() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // GreenWalk and GreenWalkGreenStop use the same handler, built fresh on each call.
        return new GreenDataSync(context, mutationAggregation);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getRegion() {
        return mRegion;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the held list itself, so any change made to it changes this stop's list.
     */
    public List<GreenWalkGreenStop> getGreenWalkGreenStops() {
        return mGreenWalkGreenStops;
    }
}
