/*
 * Parses one statistics record from a JSON object into fields exposed only through getters.
 * Modality is the one mandatory key. Each numeric total is read only when its key exists, so an
 * absent total stays null rather than zero, and callers must check for null before unboxing.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of i.e. total count for a given period
 */
public class PeriodStatistic implements SLPeriodStatistic {

    private String period;
    private Long totalcount;
    private Long totalTime;
    private Double totalDistance;
    private Double totalCost;
    private Double totalCalories;
    private Emission[] totalEmission;

    private ModalityType modality;
    private Long periodStart;
    private Long periodEnd;

    public PeriodStatistic(JSONObject statistic) throws JSONException {
        // getInt throws JSONException when modality is missing, and fromInt returns null for a
        // number that matches no constant, such as 3.
        modality = ModalityType.fromInt(statistic.getInt("modality"));
        // optString gives an empty string when the key is absent, so period is never null.
        period = statistic.optString("period");
        if (statistic.has("periodStart"))
            periodStart = statistic.getLong("periodStart");
        if (statistic.has("periodEnd"))
            periodEnd = statistic.getLong("periodEnd");
        if (statistic.has("totalCalories"))
            totalCalories = statistic.getDouble("totalCalories");
        if (statistic.has("totalCost"))
            totalCost = statistic.getDouble("totalCost");
        if (statistic.has("totalcount"))
            totalcount = statistic.getLong("totalcount");
        if (statistic.has("totalDistance"))
            totalDistance = statistic.getDouble("totalDistance");
        if (statistic.has("totalTime"))
            totalTime = statistic.getLong("totalTime");
        // Emissions are parsed in array order, one Emission per element. Without the key the field
        // becomes an empty array, so getTotalEmission never returns null.
        JSONArray jEmissions = statistic.optJSONArray("totalEmission");
        if (jEmissions != null) {
            totalEmission = new Emission[jEmissions.length()];
            for (int i = 0; i < jEmissions.length(); i++) {
                totalEmission[i] = new Emission(jEmissions.getJSONObject(i));
            }
        }
        else {
            totalEmission = new Emission[0];
        }
    }

    @Override
    public String getPeriod() {
        return period;
    }

    @Override
    public Long getTotalcount() {
        return totalcount;
    }

    @Override
    public Long getTotalTime() {
        return totalTime;
    }

    @Override
    public Double getTotalDistance() {
        return totalDistance;
    }

    @Override
    public Double getTotalCost() {
        return totalCost;
    }

    @Override
    public Double getTotalCalories() {
        return totalCalories;
    }

    @Override
    public Emission[] getTotalEmission() {
        return totalEmission;
    }

    @Override
    public ModalityType getModality() {
        return modality;
    }

    @Override
    public Long getPeriodStart() {
        return periodStart;
    }

    @Override
    public Long getPeriodEnd() {
        return periodEnd;
    }
}
