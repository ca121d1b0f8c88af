/*
 * Holds what the GoAbout searches share: the context and the current access token. It reads the
 * most recently stored GoAboutLinks and GoAboutAccessToken rows from the local database. It sets
 * the JSON Accept header and a bearer Authorization header on a request, and turns one location
 * JSON object into a TravelLocation.
 */
package nl.selvoto.travelkit.search;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoAboutSearchBase extends LocationSearch {

    protected final Context context;

    /**
     * Filled by subclass constructors; when it is null or holds no token string, requests go out
     * without an Authorization header.
     */
    protected GoAboutAccessToken accessToken;

    protected GoAboutSearchBase(Context context) {
        this.context = context;
    }

    protected GoAboutLinks loadLinks() {
        EntityLoader<GoAboutLinks> linksEntityLoader = new EntityLoader<>(context, GoAboutLinks.class);
        // Ordering by _id descending and taking the first row picks the newest stored row.
        return linksEntityLoader.orderBy("_id DESC").first();
    }

    protected GoAboutAccessToken loadAccessToken() {
        EntityLoader<GoAboutAccessToken> accessTokenEntityLoader = new EntityLoader<>(context, GoAboutAccessToken.class);
        return  accessTokenEntityLoader.orderBy("_id DESC").first();
    }

    protected void addAuthHeaders(org.apache.http.client.methods.HttpGet httpRequest) {
        httpRequest.setHeader("Accept", "application/json, application/hal+json");

        GoAboutAccessToken goAboutAccessToken = accessToken;
        if (goAboutAccessToken != null && goAboutAccessToken.getAccessToken() != null) {
            httpRequest.setHeader("Authorization", "Bearer " + goAboutAccessToken.getAccessToken());
        }
    }

    /**
     * Requires "label", "coordinates" with "latitude" and "longitude", and "_links.self.href"; a
     * missing key throws JSONException to the caller. The subtitle is always empty and the icon is
     * the disabled map-point drawable.
     */
    protected TravelLocation parseLocation(JSONObject location) throws JSONException {
        TravelLocation travelLocation = new TravelLocation(
                location.getString("label"),
                "",
                new LatLng(
                        location.getJSONObject("coordinates").getDouble("latitude"),
                        location.getJSONObject("coordinates").getDouble("longitude")
                ),
                context.getResources().getDrawable(DrawableIds.ic_map_point_disabled)
        );

        travelLocation.setHref(location.getJSONObject("_links").getJSONObject("self").getString("href"));

        return travelLocation;
    }
}
