/*
 * Holds a walking route as a synced record: its name, description, distance, intersections and a
 * waypoint string. getRoutePoints parses the waypoints once, as a JSON array of "lon lat" strings,
 * into LatLng points and caches them in a field that has no column annotation. getIcon looks up a
 * drawable whose name is built from the record id. equals and hashCode use the five stored fields
 * and ignore the cache, and toString also leaves out the waypoints.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import nl.selvoto.travelkit.model.other.SyncModelBase;

import org.json.JSONArray;
import org.json.JSONException;

@NotifyOnChange(table = "walkingroutes")
@SyncEndpoint()
public class WalkingRoute extends SyncModelBase {

    @Column(name = "waypoints")
    @SerializedField
    private String mWaypoints;

    @Column(name = "description")
    @SerializedField
    private String mDescription;

    @Column(name = "name")
    @SerializedField
    private String mName;

    @Column(name = "distance")
    @SerializedField
    private int mDistance;

    @Column(name = "intersections")
    @SerializedField
    private String mIntersections;

    /**
     * This cache stays null until getRoutePoints first succeeds.
     */
    private List<LatLng> routePoints;

    private WalkingRoute() {

    }

    public String getDescription() {
        return mDescription;
    }

    public Drawable getIcon(Context context) {
        // Example: id 3 gives drw_walkingroute_3.
        String drawableName = "drw_walkingroute_" + getId();
        // If no drawable has that name, getIdentifier returns 0 and getDrawable then throws
        // Resources.NotFoundException.
        return context.getResources().getDrawable(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
    }

    public int getDistance() {
        return mDistance;
    }

    public String getIntersections() {
        return this.mIntersections;
    }

    public String getName() {
        return mName;
    }

    public List<LatLng> getRoutePoints() {

        // Parsing runs only while the cache is null, so a later change to mWaypoints is not
        // reflected once points are cached.
        if (this.routePoints == null) {
            List<LatLng> points = new ArrayList<LatLng>();
            try {
                JSONArray waypoints = new JSONArray(this.getWaypoints());
                for (int i = 0; i < waypoints.length(); i++) {
                    String waypoint = waypoints.getString(i);
                    // waypoints are stored as "lon lat"
                    String[] latLon = waypoint.split(" ");
                    // The entry "4.9 52.37" becomes LatLng(52.37, 4.9). An entry with no space
                    // throws ArrayIndexOutOfBoundsException and a non-number throws
                    // NumberFormatException, and neither is wrapped.
                    points.add(new LatLng(Double.parseDouble(latLon[1]), Double.parseDouble(latLon[0])));
                }
                // The cache is assigned only after every entry parses, so a failure leaves it null
                // and the next call parses again.
                this.routePoints = points;
            } catch (JSONException e) {
                // Malformed JSON surfaces to callers as an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return this.routePoints;
    }

    public String getWaypoints() {
        return mWaypoints;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WalkingRoute)) return false;
        if (!super.equals(o)) return false;

        WalkingRoute that = (WalkingRoute) o;

        if (mDistance != that.mDistance) return false;
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null)
            return false;
        if (mIntersections != null ? !mIntersections.equals(that.mIntersections) : that.mIntersections != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mWaypoints != null ? !mWaypoints.equals(that.mWaypoints) : that.mWaypoints != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mWaypoints != null ? mWaypoints.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + mDistance;
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mIntersections != null ? mIntersections.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Because mWaypoints is left out, two routes that differ only in waypoints print the same.
        return "WalkingRoute{" +
                "mDescription='" + mDescription + '\'' +
                ", mName='" + mName + '\'' +
                ", mDistance=" + mDistance +
                ", mIntersections='" + mIntersections + '\'' +
                '}';
    }

    // The intersections are the nodes of the route
    public String getNodes() {
        return mIntersections;
    }
}
