/*
 * Holds one stop of a trip leg: its date, name, city, platform, coordinates, stop id and type,
 * delay and walk time. Along with its own leg, it holds two leg lists keyed by the foreign-key
 * names that TripLeg uses for its arrival and departure stops, and it resolves each list to at
 * most one leg. getLeg combines the two lists: it prefers the leg that leaves this stop and falls
 * back to the one that arrives here. Several getters are aliases, such as getTime for the date and
 * getAddress for the city.
 */
package nl.selvoto.travelkit.model;

import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import nl.selvoto.travelkit.model.other.SyncModelBase;

@NotifyOnChange(table = "trip_leg_stops")
@SyncEndpoint(path = "")
public class TripLegStop extends SyncModelBase {

    @Column(name = "trip_leg_id")
    private TripLeg mTripLeg;

    /**
     * This list is keyed by the name TripLeg uses for its arrival stop, so it holds the legs that
     * end at this stop.
     */
    @Column(foreignKey = "arrival_trip_leg_stop_id")
    private List<TripLeg> mArrivalForTripleg;

    /**
     * This list is keyed by destination_trip_leg_stop_id, the name TripLeg uses for its departure
     * stop, so despite the field name it holds the legs that leave from this stop.
     */
    @Column(foreignKey = "destination_trip_leg_stop_id")
    private List<TripLeg> mDestinationForTripleg;

    @Column(name = "date")
    @SerializedField(alias = "date")
    private Calendar mDate;

    @Column(name = "name")
    @SerializedField(alias = "name")
    private String mName;

    @Column(name = "stop_id")
    @SerializedField(alias = "stopId")
    private String mStopId;

    @Column(name = "stop_type")
    @SerializedField(alias = "stopType")
    private String mStopType;

    @Column(name = "platform")
    @SerializedField(alias = "platform")
    private String mPlatform;

    @Column(name = "city")
    @SerializedField(alias = "city")
    private String mCity;

    @Column(name = "details")
    @SerializedField(alias = "details")
    private String mDetails;

    @Column(name = "lat")
    @SerializedField(alias = "lat", customName = "location/lat")
    private double mLat;

    @Column(name = "lon")
    @SerializedField(alias = "lon", customName = "location/lon")
    private double mLon;

    @Column(name = "delay")
    @SerializedField(alias = "delay")
    private String mDelay;

    @Column(name = "walk_time")
    @SerializedField(alias = "walkTime")
    private int mWalkTime;

    public String getCity() {
        return mCity;
    }

    public Calendar getDate() {
        return mDate;
    }

    public String getDetails() {
        return mDetails;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public TripLeg getArrivalTripLeg() {
        // The list must be non-null. An empty list gives null; otherwise the first leg is returned
        // and any later ones are ignored.
        return mArrivalForTripleg.isEmpty() ? null : mArrivalForTripleg.get(0);
    }

    public TripLeg getDestinationTripLeg() {
        return mDestinationForTripleg.isEmpty() ? null : mDestinationForTripleg.get(0);
    }

    public String getName() {
        return mName;
    }

    public String getDelay() {
        return mDelay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripLegStop)) return false;
        // Superclass equality must hold first, so stops with identical fields here can still be
        // unequal.
        if (!super.equals(o)) return false;

        TripLegStop that = (TripLegStop) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so a stop at
        // lat -0.0 does not equal one at 0.0.
        if (Double.compare(that.mLat, mLat) != 0) return false;
        if (Double.compare(that.mLon, mLon) != 0) return false;
        // mDelay, mTripLeg and the two leg lists are never compared, so two stops that differ only
        // in delay are equal.
        if (mWalkTime != that.mWalkTime) return false;
        if (mCity != null ? !mCity.equals(that.mCity) : that.mCity != null) return false;
        if (mDate != null ? !mDate.equals(that.mDate) : that.mDate != null) return false;
        if (mDetails != null ? !mDetails.equals(that.mDetails) : that.mDetails != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mPlatform != null ? !mPlatform.equals(that.mPlatform) : that.mPlatform != null)
            return false;
        if (mStopId != null ? !mStopId.equals(that.mStopId) : that.mStopId != null) return false;
        if (mStopType != null ? !mStopType.equals(that.mStopType) : that.mStopType != null)
            return false;

        return true;
    }

    // Read under these names too; the departure leg is the one that leaves from this stop
    public Calendar getTime() {
        return mDate;
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLon;
    }

    public TripLeg getDepartureLeg() {
        // The destination list holds the legs whose departure stop is this one.
        return getDestinationTripLeg();
    }

    /** The leg to change to at this stop: the one that leaves from it, else the one that arrives. */
    public TripLeg getLeg() {
        // Example: a final stop with no leg leaving it gets null from getDepartureLeg, so the
        // arriving leg is returned; a stop with neither kind of leg gives null.
        return getDepartureLeg() != null ? getDepartureLeg() : getArrivalTripLeg();
    }

    // Shown as the address of an unnamed stop, and as a remark beside its name
    public String getAddress() {
        return mCity;
    }

    public String getRemark() {
        return mDetails;
    }
}
