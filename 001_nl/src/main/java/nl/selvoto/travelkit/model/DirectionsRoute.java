/*
 * Stores a route from the directions service and decodes its polyline. The bounds are read from
 * nested response paths such as bounds/northeast/lng, the overview from overview_polyline/points,
 * and legs and warnings are kept as JSON text. The static decodePolyline turns an encoded polyline
 * into map points, optionally preceded by a trip leg stop.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.sync2.DirectionsSync;

/**
 * A route of the directions service; its legs and warnings are kept as JSON text.
 */
@NotifyOnChange(table = "googledirections")
@SyncEndpoint
public class DirectionsRoute extends SyncedModel {

    /**
     * customName gives a slash-separated path into the response; here it is the lng of
     * bounds.northeast, stored in a longitude column.
     */
    @Column(name = "bounds_northeast_lon")
    @SerializedField(customName = "bounds/northeast/lng")
    private double mBoundsNortheastLon;

    @Column(name = "bounds_northeast_lat")
    @SerializedField(customName = "bounds/northeast/lat")
    private double mBoundsNortheastLat;

    @Column(name = "bounds_southwest_lon")
    @SerializedField(customName = "bounds/southwest/lng")
    private double mBoundsSouthwestLon;

    @Column(name = "bounds_southwest_lat")
    @SerializedField(customName = "bounds/southwest/lat")
    private double mBoundsSouthwestLat;

    @Column(name = "copyrights")
    @SerializedField
    private String mCopyrights;

    @Column(name = "overview_polyline")
    @SerializedField(customName = "overview_polyline/points")
    private String mOverviewPolyline;

    @Column(name = "summary")
    @SerializedField
    private String mSummary;

    @Column(name = "legs_json")
    @SerializedField(alias = "legs")
    private String mLegsJson;

    @Column(name = "warnings_json")
    @SerializedField(alias = "warnings")
    private String mWarningsJson;

    protected DirectionsRoute() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new DirectionsSync(context, mutationAggregation);
    }

    public String getOverviewPolyline() {
        return mOverviewPolyline;
    }

    public String getLegsJson() {
        return mLegsJson;
    }

    /**
     * The points of an encoded polyline (five bits a chunk, zigzag deltas of 1e-5 degrees), after
     * the stop the route starts from when one is given.
     */
    public static List<LatLng> decodePolyline(String encoded, TripLegStop start) {
        List<LatLng> points = new ArrayList<LatLng>();
        if (start != null) {
            points.add(new LatLng(start.getLat(), start.getLon()));
        }
        int index = 0;
        int lat = 0;
        int lng = 0;
        // A null string yields only the start point, or an empty list when there is no start.
        while (encoded != null && index < encoded.length()) {
            int[] delta = new int[2];
            // Each point is two numbers, latitude first and then longitude, and both are encoded
            // the same way.
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // Each character is 63 plus a 6-bit chunk. The low 5 bits are data, and bit
                    // 0x20 means more chunks follow, with the least significant chunk first.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // This is the zigzag decode, where an odd result means a negative value. For
                // example, result 3 gives ~1 = -2, and result 4 gives 2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            // The deltas add onto the previous point, so lat and lng hold running totals in 1e-5
            // degrees. For example, totals 3850000 and -12020000 give 38.5 and -120.2.
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
