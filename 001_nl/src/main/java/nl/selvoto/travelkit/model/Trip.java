/*
 * Persisted, synced model of one planned trip: departure and arrival times, distance, duration,
 * interchanges, CO2, fare strings, a JSON warnings string and its legs. It links to up to four
 * planner requests, one per mode. mStrategy picks the mode name and icon, and a null strategy is
 * handled as "ov". The favorite and geofence flags are stored columns with no SerializedField,
 * unlike most fields.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.other.SyncModelBase;

import org.json.JSONArray;
import org.json.JSONException;

@NotifyOnChange(table = "trips")
@SyncEndpoint(path = "trips")
public class Trip extends SyncModelBase implements Cloneable {


    @Column(name = "departure_date")
    @SerializedField(alias = "departureDate")
    private Calendar mDepartureDate;

    @Column(name = "arrival_date")
    @SerializedField(alias = "arrivalDate")
    private Calendar mArrivalDate;

    @Column(name = "distance")
    @SerializedField(alias = "distance")
    private int mDistance;

    @Column(name = "strategy")
    @SerializedField(alias = "strategy")
    private String mStrategy;

    @Column(name = "duration")
    @SerializedField(alias = "duration")
    private int mDuration;

    /**
     * The column is really named mInterchanges, not in the snake_case of the other columns, so
     * queries must use that name.
     */
    @Column(name = "mInterchanges")
    @SerializedField(alias = "interchanges")
    private int mInterchanges;

    @Column(name = "co2")
    @SerializedField(alias = "co2")
    private int mCO2;

    /**
     * Each mode has its own planner request foreign key; getPlannerRequest returns the first that
     * is set.
     */
    @Column(name = "planner_request_foot_id", foreignKey = "planner_request_foot_id")
    private PlannerRequest mPlannerRequestFoot;

    @Column(name = "planner_request_bike_id", foreignKey = "planner_request_bike_id")
    private PlannerRequest mPlannerRequestBike;

    @Column(name = "planner_request_car_id", foreignKey = "planner_request_car_id")
    private PlannerRequest mPlannerRequestCar;

    @Column(name = "planner_request_ov_id", foreignKey = "planner_request_ov_id")
    private PlannerRequest mPlannerRequestOv;

    @Column(name = "is_favorite")
    private boolean mIsFavorite;

    @Column(name = "cost_retour_60")
    @SerializedField(alias = "costRetour60")
    private String mCostRetour60;

    @Column(name = "cost_retour_100")
    @SerializedField(alias = "costRetour100")
    private String mCostRetour100;

    @Column(name = "cost_single_60")
    @SerializedField(alias = "costSingle60")
    private String mCostSingle60;

    @Column(name = "cost_single_100")
    @SerializedField(alias = "costSingle100")
    private String mCostSingle100;

    @Column
    private boolean mGeofenceEnabled;


    @Column
    @SerializedField(alias = "legs")
    private List<TripLeg> mTripLegs;

    /**
     * Raw JSON array text, parsed again on each getWarningsArray call.
     */
    @Column
    @SerializedField
    private String mWarnings;

    /**
     * clone returns whatever copyTrip returns, so both paths give the same kind of copy.
     */
    @Override
    public Object clone() {
        return copyTrip();
    }

    /**
     * Private constructor, so no code outside this class creates a Trip with new.
     */
    private Trip() {

    }


    /**
     * Null or "ov" maps to transit, then "car", "bike" and "foot". Any other string throws
     * RuntimeException, so a new strategy value must be added here and in getModeIcon alike.
     */
    public String getModeName(Context context) {
        String modeName;
        if (mStrategy == null || mStrategy.equals("ov")) {
            modeName = context.getResources().getString(
                    StringResourceIds.mode_type_transit);
        } else if (mStrategy.equals("car")) {
            modeName = context.getResources().getString(
                    StringResourceIds.mode_type_car);
        } else if (mStrategy.equals("bike")) {
            modeName = context.getResources().getString(
                    StringResourceIds.mode_type_bike);
        } else if (mStrategy.equals("foot")) {
            modeName = context.getResources().getString(
                    StringResourceIds.mode_type_foot);
        } else {
            throw new RuntimeException("Unsupported travel strategy");
        }

        return modeName;
    }


    /**
     * Uses the same strategy cases as getModeName and throws for the same unknown values.
     */
    public Drawable getModeIcon(Context context) {
        Drawable modeIcon;
        if (mStrategy == null || mStrategy.equals("ov")) {
            modeIcon = context.getResources().getDrawable(DrawableIds.ic_transit);
        } else if (mStrategy.equals("car")) {
            modeIcon = context.getResources().getDrawable(DrawableIds.ic_car);
        } else if (mStrategy.equals("bike")) {
            modeIcon = context.getResources().getDrawable(DrawableIds.ic_bike);
        } else if (mStrategy.equals("foot")) {
            modeIcon = context.getResources().getDrawable(DrawableIds.ic_foot);
        } else {
            throw new RuntimeException("Unsupported travel strategy");
        }
        return modeIcon;
    }

    public Calendar getArrivalDate() {
        return mArrivalDate;
    }

    public Calendar getDepartureDate() {
        return mDepartureDate;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getInterchanges() {
        return mInterchanges;
    }

    /**
     * Order of preference is ov, car, foot, bike. Example: a trip with both car and bike requests
     * returns the car one, and null comes back only when all four are unset.
     */
    public PlannerRequest getPlannerRequest() {
        if(mPlannerRequestOv != null) {
            return mPlannerRequestOv;
        } else if(mPlannerRequestCar != null) {
            return mPlannerRequestCar;
        } else if(mPlannerRequestFoot != null) {
            return mPlannerRequestFoot;
        } else if(mPlannerRequestBike != null){
            return mPlannerRequestBike;
        }

        return null;
    }

    public PlannerRequest getPlannerRequestOv() {
        return mPlannerRequestOv;
    }

    public List<TripLeg> getTripLegs() {
        return mTripLegs;
    }

    public int getDistance() {
        return mDistance;
    }

    public String getStrategy() {
        return mStrategy;
    }

    public int getCo2() {
        return mCO2;
    }

    public String getCostSingle100() {
        return mCostSingle100;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public boolean isGeofenceEnabled() {
        return mGeofenceEnabled;
    }

    public void setGeofenceEnabled(boolean mGeofenceEnabled) {
        this.mGeofenceEnabled = mGeofenceEnabled;
    }

    /**
     * Returns null when mWarnings is null or is not a valid JSON array; a parse error is printed,
     * not thrown.
     */
    public JSONArray getWarningsArray() {
        JSONArray warningsArray = null;
        if(mWarnings != null) {
            try {
                warningsArray = new JSONArray(mWarnings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return warningsArray;
    }

    /**
     * A CloneNotSupportedException from super.clone is rethrown unchecked, wrapped in a
     * RuntimeException.
     */
    public Trip copyTrip() {
        try {
            return (Trip) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    // Read under these names too; the price is the full single fare in cents
    public List<TripLeg> getLegs() {
        return mTripLegs;
    }

    public Calendar getDepartureTime() {
        return mDepartureDate;
    }

    public Calendar getArrivalTime() {
        return mArrivalDate;
    }

    public int getTransferCount() {
        return mInterchanges;
    }

    public boolean isTripGuardEnabled() {
        return mGeofenceEnabled;
    }

    public int getCo2Emission() {
        return mCO2;
    }

    public String getPrice() {
        return mCostSingle100;
    }

    public String getModalityName(Context context) {
        return getModeName(context);
    }

    public Drawable getIcon(Context context) {
        return getModeIcon(context);
    }
}
