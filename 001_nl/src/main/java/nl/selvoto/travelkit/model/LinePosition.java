/*
 * Holds one shared vehicle position (latitude, longitude, last change time and line planning
 * number) as a synced row of the line_positions table, read and written through the /positions
 * endpoint; changes go through the VehicleSync handler that createRequest builds.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import java.util.Calendar;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.sync2.VehicleSync;

/**
 * Shared position of a vehicle
 */
@NotifyOnChange(table = "line_positions")
@SyncEndpoint(path = "/positions")
public class LinePosition extends SyncedModel {

    @Column
    @SerializedField
    private double mLat;

    @Column
    @SerializedField
    private double mLng;

    /**
     * Z in this pattern writes and reads the zone as a numeric offset such as +0100.
     */
    @Column
    @SerializedField(dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ")
    private Calendar mModifiedDate;

    @Column
    @SerializedField
    private String mLinePlanningNumber;

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new VehicleSync(context, mutationAggregation);
    }

    public double getLng() {
        return mLng;
    }

    public double getLat() {
        return mLat;
    }
}
