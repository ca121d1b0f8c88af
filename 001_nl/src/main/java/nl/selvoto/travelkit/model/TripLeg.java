/*
 * Holds one leg of a trip as a synced record: its Trip, the stops it departs from and arrives at,
 * the stops in between, and distance, duration, costs, mode, direction and service data. Each
 * field carries a column name and, in most cases, a serialized alias, which can differ from the
 * Java name; for example, the description column is serialized as comment. The two stop fields use
 * foreign-key names that TripLegStop reuses for its leg lists, so a stop can find the leg that
 * starts or ends at it. The getters are plain reads, and several are aliases of one another.
 */
package nl.selvoto.travelkit.model;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import nl.selvoto.travelkit.model.other.SyncModelBase;

@NotifyOnChange(table = "trip_legs")
@SyncEndpoint(path = "trip_legs")
public class TripLeg extends SyncModelBase implements Cloneable {

    @Column(name = "trip_id")
    private Trip mTrip;

    @Column
    @SerializedField(alias = "interstops")
    private List<TripLegStop> mTripLegStops;

    /**
     * TripLegStop keys its list of legs that end at a stop by this same foreign-key name.
     */
    @Column(name = "arrival_trip_leg_stop_id", foreignKey = "arrival_trip_leg_stop_id")
    @SerializedField(alias = "arrival")
    private TripLegStop mArrivalTripLegStop;

    /**
     * The departure stop lives in a column named destination_trip_leg_stop_id, and
     * TripLegStop.getDepartureLeg reads the leg list keyed by that same name, so renaming either
     * side breaks that lookup.
     */
    @Column(name = "destination_trip_leg_stop_id", foreignKey = "destination_trip_leg_stop_id")
    @SerializedField(alias = "departure")
    private TripLegStop mDepartureTripLegStop;

    @Column(name = "distance")
    @SerializedField(alias = "distance")
    private int mDistance;

    @Column(name = "duration")
    @SerializedField(alias = "duration")
    private int mDuration;

    @Column(name = "costs")
    @SerializedField(alias = "costs")
    private int mCosts;

    @Column(name = "details")
    @SerializedField(alias = "details")
    private String mDetails;

    @Column(name = "description")
    @SerializedField(alias = "comment")
    private String mComment;

    @Column(name = "mode_id")
    @SerializedField(alias = "mode")
    private Mode mMode;

    @Column(name = "direction")
    @SerializedField(alias = "direction")
    private String mDirection;

    /**
     * Unlike most fields, it has no serialized alias, and within this class only setFavorite
     * writes it.
     */
    @Column(name = "is_favorite")
    private boolean mIsFavorite;

    @Column(name = "service_id")
    @SerializedField(alias = "serviceId")
    private String mServiceId;

    @Column(name = "service_name")
    @SerializedField(alias = "serviceName")
    private String mServiceName;

    /**
     * The constructor is private, so other classes cannot write new TripLeg(); the shown code
     * copies an existing leg through clone.
     */
    private TripLeg() {
    }

    public Trip getTrip() {
        return mTrip;
    }

    public List<TripLegStop> getTripLegStops() {
        return mTripLegStops;
    }

    public TripLegStop getArrivalTripLegStop() {
        return mArrivalTripLegStop;
    }

    public TripLegStop getDepartureTripLegStop() {
        return mDepartureTripLegStop;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setFavorite(final boolean favorite) {
        this.mIsFavorite = favorite;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * Delegates to the superclass clone and rethrows the checked CloneNotSupportedException as a
     * RuntimeException, so callers need no try block.
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    // Read under these names too; the line is named by the service name
    public TripLegStop getDepartureStop() {
        // Reads the same field as getDepartureTripLegStop and getDeparture; none of the three
        // keeps its own copy, so they always agree.
        return mDepartureTripLegStop;
    }

    public TripLegStop getArrivalStop() {
        return mArrivalTripLegStop;
    }

    public TripLegStop getDeparture() {
        return mDepartureTripLegStop;
    }

    public TripLegStop getArrival() {
        return mArrivalTripLegStop;
    }

    public String getDirection() {
        return mDirection;
    }

    public String getLineName() {
        // Returns mServiceName, the same value as getServiceName.
        return mServiceName;
    }
}
