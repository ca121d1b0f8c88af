/*
 * Holds the travel figures for one modality under one weather condition and rush-hour state: time,
 * distance, average speed, cost, lost time and per-type emissions. Both constructors also split
 * the weather string into three parts when it has that form. MobilityProfile sums these objects'
 * cost, lost time and emissions into its own totals.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics for modality type
 *
 */
public class ModalityStatistic extends DomainObject implements SLModalityStatistic {

    private ModalityType modalityType;
    private String weatherCondition;
    private boolean inRushHour;
    private long totalTime;
    private double totalDistance;
    private double averageSpeed;
    /**
     * These three are filled only by splitWeatherCondition and stay null when the condition does
     * not have exactly three parts.
     */
    private String weatherFirst, weatherSecond, weatherThird;
    private double totalCost;
    private long totalLostTime;
    /**
     * Starts empty, so a JSON object without totalEmission yields an empty list; the value
     * constructor replaces it with the caller's list.
     */
    private List<SLEmission> totalEmission = new ArrayList<SLEmission>();

    /**
     * Create modality statistic
     *
     * @param modalityType       modality
     * @param weatherCondition   weather condition
     * @param inRushHour         rush hour y/n
     * @param totalTime          total observed time in ms
     * @param totalDistance      total observed distance
     * @param averageSpeed       average speed
     * @param totalCost			 total cost
     * @param totalLostTime		 total lost (i.e. waited) time in ms
     * @param totalEmission      total emission
     */
    public ModalityStatistic(ModalityType modalityType, String weatherCondition, boolean inRushHour,
                             long totalTime, double totalDistance, double averageSpeed,
                             double totalCost, long totalLostTime, List<SLEmission> totalEmission) {
        super();
        this.modalityType = modalityType;
        this.weatherCondition = weatherCondition;
        // The split reads its argument, and a null or unsplittable condition is still stored as
        // given.
        splitWeatherCondition(weatherCondition);
        this.inRushHour = inRushHour;
        this.totalTime = totalTime;
        this.totalDistance = totalDistance;
        this.averageSpeed = averageSpeed;
        this.totalCost = totalCost;
        this.totalLostTime = totalLostTime;
        this.totalEmission = totalEmission;
    }

    /**
     * Creates a modality statistic from JSON
     *
     * @param json
     * @throws JSONException
     */
    public ModalityStatistic(JSONObject json) throws JSONException {
        // modalityType, weatherCondition, inRushHour, totalTime, totalDistance and averageSpeed
        // are required, so a missing one throws JSONException; cost and lost time default to zero.
        modalityType = ModalityType.fromInt(json.getInt("modalityType"));
        this.weatherCondition = json.getString("weatherCondition");
        splitWeatherCondition(weatherCondition);
        this.inRushHour = json.getBoolean("inRushHour");
        // Times are scaled by 1000 into milliseconds, so 45 becomes 45000.
        this.totalTime = 1000L * json.getLong("totalTime");
        this.totalDistance = json.getDouble("totalDistance");
        this.averageSpeed = json.getDouble("averageSpeed");
        this.totalCost = json.optDouble("totalCost", 0);
        this.totalLostTime = 1000L * json.optLong("totalLostTime", 0);

        JSONArray emissionList = json.optJSONArray("totalEmission");
        if (emissionList != null) {
            for (int i = 0; i < emissionList.length(); i++) {
                JSONObject emissionJson = emissionList.getJSONObject(i);
                totalEmission.add(new Emission(emissionJson));
            }
        }


    }

    @Override
    public ModalityType getModalityType() {
        return modalityType;
    }

    @Override
    public String getWeatherCondition() {
        return weatherCondition;
    }

    @Override
    public boolean isInRushHour() {
        return inRushHour;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public double getTotalDistance() {
        return totalDistance;
    }

    @Override
    public double getAverageSpeed() {
        return averageSpeed;
    }

    /* Splits a "first|second|third" weather condition into its three parts */
    public void splitWeatherCondition(String weatherCondition) {
        // The pipe is escaped because split takes a regular expression. For example,
        // "sun|dry|warm" sets all three parts, while "sun|dry" sets none. Because split drops
        // trailing empty strings, "sun|dry|" also yields two pieces and leaves the parts
        // unchanged. A later call with a three-part value overwrites the parts but never changes
        // weatherCondition.
        if (weatherCondition != null && weatherCondition.length() > 0) {
            String[] foo = weatherCondition.split("\\|");
            if (foo.length == 3) {
                this.weatherFirst = foo[0];
                this.weatherSecond = foo[1];
                this.weatherThird = foo[2];
            }
        }
    }

    @Override
    public double getTotalCost() {
        return totalCost;
    }

    /**
     * Exposes totalLostTime, in milliseconds, under the interface's lostTime name.
     */
    @Override
    public long getLostTime() {
        return totalLostTime;
    }

    @Override
    public List<SLEmission> getTotalEmission() {
        return totalEmission;
    }
}
