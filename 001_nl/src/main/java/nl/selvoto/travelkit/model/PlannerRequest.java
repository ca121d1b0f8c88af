package nl.selvoto.travelkit.model;

import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * Request to retrieve routes
 */
@NotifyOnChange(table = "planner_requests")
@SyncEndpoint(
        path = "",
        itemRelations = "mOvTrips(mTripLegs(mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops))," +
                "mBikeTrips(mTripLegs(mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops))," +
                "mFootTrips(mTripLegs(mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops))," +
                "mCarTrips(mTripLegs(mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops))"
)
public class PlannerRequest extends SyncModelBase {

    /**
     * Request parameters below share modeMask 2 and the four trip lists use modeMask 8.
     * Descriptions have no modeMask because they are never serialized.
     */
    @Column
    @SerializedField(alias = "fromRef", modeMask = 2)
    private String mFromHref;

    /**
     * An unset coordinate stays 0.0, which is a valid position, so a zero cannot signal that no
     * coordinate was given.
     */
    @Column(name = "from_lat")
    @SerializedField(alias = "fromLat", modeMask = 2)
    private double mFromLat;

    @Column(name = "from_long")
    @SerializedField(alias = "fromLon", modeMask = 2)
    private double mFromLong;

    @Column
    @SerializedField(alias = "toRef", modeMask = 2)
    private String mToHref;

    @Column(name = "to_lat")
    @SerializedField(alias = "toLat", modeMask = 2)
    private double mToLat;

    @Column(name = "to_long")
    @SerializedField(alias = "toLon", modeMask = 2)
    private double mToLong;

    /**
     * No alias, so this is serialized under its default field name. There is only a setter;
     * nothing here reads the token back.
     */
    @Column
    @SerializedField(modeMask = 2)
    private String mToken;

    /**
     * Defaults to "departure"; the getter's doc names arrival as the other value.
     */
    @Column(name = "time_type")
    @SerializedField(alias = "timeType", modeMask = 2)
    private String mTimeType = "departure";

    /**
     * Defaults to the moment of construction in the device's default zone. The setter and getter
     * pass the Calendar by reference, so later changes by a caller show up in this request.
     */
    @Column(name = "travel_date")
    @SerializedField(alias = "travelDate", modeMask = 2)
    private Calendar mTravelDate = Calendar.getInstance();

    /**
     * All accepted modes travel as one string; its format is left to the caller of setModes.
     */
    @Column(name = "modes")
    @SerializedField(alias = "modes", modeMask = 2)
    private String mModes;

    /**
     * Both descriptions are columns only. They are never sent or read during sync, so they exist
     * only on this device.
     */
    @Column(name = "to_description")
    private String mToDescription;

    @Column(name = "from_description")
    private String mFromDescription;

    /**
     * Each mode's trips link back through their own foreign key column, which keeps the four lists
     * apart. The aliases ov, walking, driving and bicycling are the payload keys.
     */
    @Column(foreignKey = "planner_request_ov_id")
    @SerializedField(alias = "ov", modeMask = 8)
    private List<Trip> mOvTrips;

    @Column(foreignKey = "planner_request_foot_id")
    @SerializedField(alias = "walking", modeMask = 8)
    private List<Trip> mFootTrips;

    @Column(foreignKey = "planner_request_car_id")
    @SerializedField(alias = "driving", modeMask = 8)
    private List<Trip> mCarTrips;

    @Column(foreignKey = "planner_request_bike_id")
    @SerializedField(alias = "bicycling", modeMask = 8)
    private List<Trip> mBikeTrips;

    /**
     * A reference to the request to get the departure stop full information
     *
     * @return The departure stop reference
     */
    public String getFromHref() {
        return mFromHref;
    }

    /**
     * Set the departure reference
     *
     * @param mFromHref The href to set
     */
    public void setFromHref(String mFromHref) {
        this.mFromHref = mFromHref;
    }

    /**
     * A reference to the request to get the arrival stop full information
     *
     * @return The arrival stop reference
     */
    public String getToHref() {
        return mToHref;
    }

    /**
     * Set the arrival reference
     *
     * @param mToHref The href to set
     */
    public void setToHref(String mToHref) {
        this.mToHref = mToHref;
    }

    /**
     * Set the token sent with the request
     *
     * @param mToken The token sent with the request
     */
    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    /**
     * Latitude of departure
     *
     * @return The departure latitude
     */
    public double getFromLat() {
        return mFromLat;
    }

    /**
     * Set latitude of departure
     *
     * @param mFromLat The latitude to set
     */
    public void setFromLat(double mFromLat) {
        this.mFromLat = mFromLat;
    }

    /**
     * Longitude of departure
     *
     * @return The departure longitude
     */
    public double getFromLong() {
        return mFromLong;
    }

    /**
     * Set longitude of departure
     *
     * @param mFromLong The longitude to set
     */
    public void setFromLong(double mFromLong) {
        this.mFromLong = mFromLong;
    }

    /**
     * Set type of transport modes accepted while planning the route
     *
     * @param mModes The type of transport modes accepted
     */
    public void setModes(String mModes) {
        this.mModes = mModes;
    }

    /**
     * Type of time for the calculation.
     *
     * @return The time type, could be arrival or departure time
     */
    public String getTimeType() {
        return mTimeType;
    }

    /**
     * The type of time that will be used for route calculation
     *
     * @param mTimeType The type of time to set
     */
    public void setTimeType(String mTimeType) {
        this.mTimeType = mTimeType;
    }

    /**
     * Latitude of arrival
     *
     * @return The arrival latitude
     */
    public double getToLat() {
        return mToLat;
    }

    /**
     * Set latitude of arrival
     *
     * @param mToLat The latitude to set
     */
    public void setToLat(double mToLat) {
        this.mToLat = mToLat;
    }

    /**
     * Longitude of arrival
     *
     * @return The arrival longitude
     */
    public double getToLong() {
        return mToLong;
    }

    /**
     * Set longitude of arrival
     *
     * @param mToLong The longitude to set
     */
    public void setToLong(double mToLong) {
        this.mToLong = mToLong;
    }

    /**
     * Date at time type for route calculation
     *
     * @return The Date at time type
     */
    public Calendar getTravelDate() {
        return mTravelDate;
    }

    /**
     * Set the date at moment type for route calculation
     *
     * @param mTravelDate The date to set
     */
    public void setTravelDate(Calendar mTravelDate) {
        this.mTravelDate = mTravelDate;
    }

    /**
     * List of all Ov trips
     *
     * @return A list with the Ov Trips
     */
    public List<Trip> getOvTrips() {
        return mOvTrips;
    }

    /**
     * Description of arrival place
     *
     * @return The arrival description
     */
    public String getToDescription() {
        return mToDescription;
    }

    /**
     * Set description of arrival place
     *
     * @param mToDescription The arrival description to set
     */
    public void setToDescription(String mToDescription) {
        this.mToDescription = mToDescription;
    }

    /**
     * Description of departure place
     *
     * @return The departure description
     */
    public String getFromDescription() {
        return mFromDescription;
    }

    /**
     * Set description of departure place
     *
     * @param mFromDescription The departure description to set
     */
    public void setFromDescription(String mFromDescription) {
        this.mFromDescription = mFromDescription;
    }

    /**
     * List of all walk trips
     *
     * @return A list with walk Trips
     */
    public List<Trip> getFootTrips() {
        return mFootTrips;
    }

    /**
     * List of all car trips
     *
     * @return A list with car trips
     */
    public List<Trip> getCarTrips() {
        return mCarTrips;
    }

    /**
     * List of all bike trips
     *
     * @return A list with bike trips
     */
    public List<Trip> getBikeTrips() {
        return mBikeTrips;
    }

    // Read and written under these names too: departure is from, arrival is to, a name is the description
    public Calendar getDate() {
        return mTravelDate;
    }

    public String getFromAddress() {
        return mFromDescription;
    }

    public String getToAddress() {
        return mToDescription;
    }

    public String getFromName() {
        return mFromDescription;
    }

    public String getToName() {
        return mToDescription;
    }

    public void setFromName(String fromName) {
        mFromDescription = fromName;
    }

    public void setToName(String toName) {
        mToDescription = toName;
    }

    public void setFromLon(double fromLon) {
        mFromLong = fromLon;
    }

    public void setToLon(double toLon) {
        mToLong = toLon;
    }

    public void setDepartureName(String departureName) {
        mFromDescription = departureName;
    }

    public void setDepartureLat(double departureLat) {
        mFromLat = departureLat;
    }

    public void setDepartureLon(double departureLon) {
        mFromLong = departureLon;
    }

    public void setDepartureHref(String departureHref) {
        mFromHref = departureHref;
    }

    public void setArrivalName(String arrivalName) {
        mToDescription = arrivalName;
    }

    public void setArrivalLat(double arrivalLat) {
        mToLat = arrivalLat;
    }

    public void setArrivalLon(double arrivalLon) {
        mToLong = arrivalLon;
    }

    public void setArrivalHref(String arrivalHref) {
        mToHref = arrivalHref;
    }

    public void setDateTime(Calendar dateTime) {
        mTravelDate = dateTime;
    }

    public void setDateTimeType(String dateTimeType) {
        mTimeType = dateTimeType;
    }

    public void setTransportModes(String transportModes) {
        mModes = transportModes;
    }

    public void setRemoteId(long remoteId) {
        setId(remoteId);
    }
}
