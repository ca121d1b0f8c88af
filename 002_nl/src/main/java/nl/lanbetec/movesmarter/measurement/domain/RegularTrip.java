package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a regular trip of a person
 */
public class RegularTrip extends DomainObject implements SLRegularTrip {


    private long localId = 0;
    private long id;
    private String name;
    /**
     * -1 marks a value not supplied. The JSON constructor keeps it when the key is missing or
     * null.
     */
    private int weekDay = -1;
    private long departureTime = -1;
    private long departureTimeSD = -1;
    private long arrivalTime = -1;
    /**
     * totalCount, totalDistance and lastChanged default to 0 rather than -1. tripModality and the
     * strings default to null.
     */
    private long totalCount = 0;
    private long travelTime = -1;
    private long travelTimeSD = -1;
    private long fastestTravelTime = -1;
    private String weekdayPattern;
    private String dayhourPattern;
    private String travelTimePattern;

    private String routeName;
    private double totalDistance;
    private long lastChanged;
    private ModalityType tripModality;
    private String viaName;

    /**
     * Internal list of places of the trip
     */
    private List<SLPersonalPlace> places = new ArrayList<SLPersonalPlace>();

    /**
     * Internal list of segments the trip consists of
     */
    private List<SLInfraSegment> segments = new ArrayList<SLInfraSegment>();

    /**
     * Construct a RegularTrip with all information needed
     */
    public RegularTrip( long localId, long id, String name, int weekDay, long departureTime, long departureTimeSD, long arrivalTime, long totalCount, long travelTime,
                        long travelTimeSD, long fastestTravelTime, String weekdayPattern, String dayhourPattern, String travelTimePattern,
                        String routeName, double totalDistance, long lastChanged, ModalityType tripModality, String viaName ) {
        this.localId = localId;
        this.id = id;
        this.name = name;
        this.weekDay = weekDay;
        this.departureTime = departureTime;
        this.departureTimeSD = departureTimeSD;
        this.arrivalTime = arrivalTime;
        this.totalCount = totalCount;
        this.travelTime = travelTime;
        this.travelTimeSD = travelTimeSD;
        this.fastestTravelTime = fastestTravelTime;
        this.weekdayPattern = weekdayPattern;
        this.dayhourPattern = dayhourPattern;
        this.travelTimePattern = travelTimePattern;
        this.routeName = routeName;
        this.totalDistance = totalDistance;
        this.lastChanged = lastChanged;
        this.tripModality = tripModality;
        this.viaName = viaName;
    }

    /**
     * Construct a Regular Trip from a JSONObject
     *
     * @param trip The JSONObject to generate the Regular Trip from
     * @throws JSONException when the JSONObject could not be parsed
     */
    public RegularTrip( JSONObject trip ) throws JSONException {
        // "id" and "tripName" are required; getLong and getString throw JSONException when they
        // are missing.
        id = trip.getLong( "id" );
        name = trip.getString( "tripName" );
        if ( !trip.isNull( "weekDay" ) ) this.weekDay = trip.getInt( "weekDay" );
        // Seconds are converted to milliseconds, e.g. 28800 becomes 28800000. The multiplication
        // runs only when a value is present, so the -1 default is never scaled to -1000.
        if ( !trip.isNull( "departureTime" ) ) departureTime = trip.getLong( "departureTime" ) * 1000;
        if ( !trip.isNull( "departureTimeSD" ) ) departureTimeSD = trip.getLong( "departureTimeSD" ) * 1000;
        if ( !trip.isNull( "arrivalTime" ) ) arrivalTime = trip.getLong( "arrivalTime" ) * 1000;
        // A count, so it is not scaled.
        if ( !trip.isNull( "totalCount" ) ) totalCount = trip.getLong( "totalCount" );
        if ( !trip.isNull( "travelTime" ) ) travelTime = trip.getLong( "travelTime" ) * 1000;
        if ( !trip.isNull( "travelTimeSD" ) ) travelTimeSD = trip.getLong( "travelTimeSD" ) * 1000;
        if ( !trip.isNull( "fastestTravelTime" ) ) fastestTravelTime = trip.getLong( "fastestTravelTime" ) * 1000;
        // Distance is stored as received, with no unit conversion.
        if ( !trip.isNull( "totalDistance" ) ) this.totalDistance = trip.getDouble( "totalDistance" );
        if ( !trip.isNull( "weekdayPattern" ) ) weekdayPattern = trip.getString( "weekdayPattern" );
        if ( !trip.isNull( "dayhourPattern" ) ) dayhourPattern = trip.getString( "dayhourPattern" );
        if ( !trip.isNull( "travelTimePattern" ) ) travelTimePattern = trip.getString( "travelTimePattern" );
        if ( !trip.isNull( "routeName" ) ) this.routeName = trip.getString( "routeName" );
        if ( !trip.isNull( "lastChanged" ) ) lastChanged = trip.getLong( "lastChanged" ) * 1000;
        // fromInt returns null for a code that matches no single ModalityType.
        if ( !trip.isNull( "tripModality" ) ) this.tripModality = ModalityType.fromInt( trip.getInt( "tripModality" ) );
        if ( !trip.isNull( "viaName" ) ) viaName = trip.getString( "viaName" );
        // When "tripPlaces" is absent or not an array, places stays an empty list.
        JSONArray tripPlacesArray = trip.optJSONArray( "tripPlaces" );
        if ( tripPlacesArray != null ) {
            for ( int i = 0; i < tripPlacesArray.length(); i++ ) {
                // Each place is parsed with PersonalPlace rules. A place without latitude or
                // longitude makes the whole trip throw.
                PersonalPlace place = new PersonalPlace( tripPlacesArray.getJSONObject( i ) );
                places.add( place );
            }
        }
        // When "infraSegments" is absent or not an array, segments stays an empty list.
        JSONArray tripSegmentsArray = trip.optJSONArray( "infraSegments" );
        if ( tripSegmentsArray != null ) {
            for ( int i = 0; i < tripSegmentsArray.length(); i++ ) {
                InfraSegment segment = new InfraSegment( tripSegmentsArray.getJSONObject( i ) );
                segments.add( segment );
            }
        }
    }

    /**
     * Get the name of the trip
     *
     * @return String containing the name for this trip
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the day of the week on which the trip took place
     *
     * @return Day of the week
     */
    @Override
    public int getWeekDay() {
        return weekDay;
    }

    /**
     * Get the time the trip was started
     *
     * @return Time of starting the trip
     */
    @Override
    public long getDepartureTime() {
        return departureTime;
    }

    /**
     * Get the time the trip was ended
     *
     * @return Time of ending the trip
     */
    @Override
    public long getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Get the total number of times this trip was observed
     *
     * @return Total count of observations
     */
    @Override
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Get the places of the regular trip
     *
     * @return List of SLPersonalPlaces
     */
    @Override
    public List<SLPersonalPlace> getPlaces() {
        // Returns the internal list itself, so changes made by a caller change this trip.
        return places;
    }

    /**
     * Keeps the given list reference as is; a null argument makes getPlaces() return null.
     */
    public void setPlaces( List<SLPersonalPlace> places ) {
        this.places = places;
    }

    /**
     * Get the segments the trip consists of
     *
     * @return List of SLInfraSegments
     */
    @Override
    public List<SLInfraSegment> getSegments() {
        return segments;
    }

    /**
     * Get the id of the regularTrip
     *
     * @return Id of the regular trip
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getDepartureTimeSD() {
        return departureTimeSD;
    }

    @Override
    public long getTravelTime() {
        return travelTime;
    }

    @Override
    public long getTravelTimeSD() {
        return travelTimeSD;
    }

    @Override
    public long getFastestTravelTime() {
        return fastestTravelTime;
    }

    @Override
    public String getWeekdayPattern() {
        return weekdayPattern;
    }

    @Override
    public String getDayhourPattern() {
        return dayhourPattern;
    }

    @Override
    public String getTraveltimePattern() {
        return travelTimePattern;
    }

    @Override
    public String getRouteName() {
        return routeName;
    }

    @Override
    public double getTotalDistance() {
        return totalDistance;
    }

    @Override
    public long getLastChanged() {
        return lastChanged;
    }

    @Override
    public ModalityType getTripModality() {
        return tripModality;
    }

    @Override
    public String getViaName() {
        return viaName;
    }

}
