package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a personal place
 */
public class PersonalPlace extends DomainObject implements SLPersonalPlace {

    /**
     * Only the field constructor sets localId; a place parsed from JSON keeps 0.
     */
    private long localId = 0;
    private Long id;
    private String name;
    private String type;
    private Integer level;
    private Long lastChanged;
    private double latitude;
    private double longitude;
    private Double accuracy;
    private Double stayPercentage;
    private Long stayDuration;
    private String dayhourPattern;
    private String weekdayPattern;

    /**
     * Construct a PersonalPlace
     *
     * @param localId       Id used locally
     * @param id            Id used remotely
     * @param name          Name of the PersonalPlace
     * @param type          Type of the PersonalPlace
     * @param level         Level of the PersonalPlace
     * @param latitude      Latitude of the PersonalPlace
     * @param longitude     Longitude of the PersonalPlace
     * @param accuracy      Accuracy of the PersonalPlace
     * @param lastChanged   Time at which the PersonalPlace was last changed
     * @param stayPercentage Percentage of time spent at the PersonalPlace
     * @param stayDuration  Duration of stay at this place
     * @param dayhourPattern  Pattern of days/hours that the place was visited
     * @param weekdayPattern  Pattern of weekdays that the place was visited
     */
    public PersonalPlace( long localId, Long id, String name, String type, Integer level, double latitude, double longitude, Double accuracy,
                          Long lastChanged, Double stayPercentage, Long stayDuration, String dayhourPattern, String weekdayPattern ) {
        // Values are stored as given. Unlike the JSON constructor, there is no
        // seconds-to-milliseconds conversion, so lastChanged and stayDuration are taken to be
        // milliseconds already.
        this.localId = localId;
        this.id = id;
        this.name = name;
        this.type = type;
        this.level = level;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.lastChanged = lastChanged;
        this.stayPercentage = stayPercentage;
        this.stayDuration = stayDuration;
        this.dayhourPattern = dayhourPattern;
        this.weekdayPattern = weekdayPattern;
    }

    /**
     * Construct a personalPlace from a JSONObject
     *
     * @param place JSONObject containing the personal place
     * @throws JSONException when the JSONObject could not be parsed
     */
    public PersonalPlace( JSONObject place ) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so any such optional field
        // stays null.
        if ( !place.isNull("id") ) this.id = place.getLong( "id" );
        if ( !place.isNull("name") ) this.name = place.getString( "name" );
        if ( !place.isNull("type") ) this.type = place.getString( "type" );
        if ( !place.isNull("level") ) this.level = place.getInt( "level" );
        // Latitude and longitude are required: getDouble throws JSONException when either is
        // missing or not numeric, and the whole place fails to parse.
        this.latitude = place.getDouble( "latitude" );
        this.longitude = place.getDouble( "longitude" );
        if ( !place.isNull("accuracy") ) this.accuracy = place.getDouble( "accuracy" );
        if ( !place.isNull("lastChanged") ) this.lastChanged = place.getLong( "lastChanged" );
        // seconds to milliseconds
        if ( lastChanged != null ) lastChanged = lastChanged * 1000;
        // stayDuration also arrives in seconds and is stored in milliseconds, e.g. 3600 becomes
        // 3600000.
        if ( !place.isNull("stayDuration") ) this.stayDuration = place.getLong( "stayDuration" ) * 1000;
        if ( !place.isNull("stayPercentage") ) this.stayPercentage = place.getDouble( "stayPercentage" );
        if ( !place.isNull("weekdayPattern") ) this.weekdayPattern = place.getString( "weekdayPattern" );
        if ( !place.isNull("dayhourPattern") ) this.dayhourPattern = place.getString( "dayhourPattern" );
    }

    /**
     * Get the name of the PersonalPlace
     *
     * @return Name of the PersonalPlace
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the latitude of the PersonalPlace
     *
     * @return Latitude of the PersonalPlace
     */
    @Override
    public double getLatitude() {
        return latitude;
    }

    /**
     * Get the longitude of the PersonalPlace
     *
     * @return Longitude of the PersonalPlace
     */
    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get the accuracy of the PersonalPlace
     *
     * @return Accuracy of the PersonalPlace
     */
    @Override
    public Double getAccuracy() {
        return accuracy;
    }

    /**
     * Get the id of the PersonalPlace
     *
     * @return Id of the PersonalPlace or null
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Get the type of the PersonalPlace
     *
     * @return Type of the PersonalPlace or null
     */
    @Override
    public String getType() {
        return type;
    }

    /**
     * Get the level of the PersonalPlace
     *
     * @return Level of the PersonalPlace
     */
    @Override
    public Integer getLevel() {
        return level;
    }

    /**
     * Get the time the PersonalPlace was last changed
     *
     * @return Last changed time of the PersonalPlace
     */
    @Override
    public Long getLastChanged() {
        return lastChanged;
    }

    /**
     * Get the localId of the PersonalPlace
     *
     * @return Local id of the PersonalPlace
     */
    public long getLocalId() {
        return localId;
    }

    /**
     * Get the duration spent at a PersonalPlace
     *
     * @return Stay duration at this PersonalPlace
     */
    @Override
    public Long getStayDuration() {
        return stayDuration;
    }

    /**
     * Get the percentage of time spent at this PersonalPlace
     *
     * @return Percentage of time spent at this PersonalPlace
     */
    @Override
    public Double getStayPercentage() {
        return stayPercentage;
    }

    /**
     * Get the pattern of time spent at this place, grouped by day/hour
     *
     * @return Day/hour pattern
     */
    @Override
    public String getDayhourPattern() {
        return dayhourPattern;
    }

    /**
     * Get the pattern of time spent at this place, grouped by weekday
     *
     * @return Weekday pattern
     */
    @Override
    public String getWeekdayPattern() {
        return weekdayPattern;
    }

}
