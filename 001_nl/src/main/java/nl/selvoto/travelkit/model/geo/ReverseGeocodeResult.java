/*
 * Stores a reverse-geocoding answer as raw JSON text together with a country and a latitude and
 * longitude, in the reverse_geocode_results table. toGoogleAddress parses the stored JSON again on
 * each call into a new GoogleAddress.
 */
package nl.selvoto.travelkit.model.geo;

import android.provider.BaseColumns;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.model.Persistable;

import org.json.JSONException;
import org.json.JSONObject;

@NotifyOnChange(table = "reverse_geocode_results")
public class ReverseGeocodeResult implements BaseColumns, Persistable {

    public static final Double EPSILON = 0.001d;

    @Column(name = "_id", primaryKey = true)
    private long mId;

    @Column(name = "json")
    private String mJson;

    @Column(name = "country")
    private String mCountry;

    @Column(name = "lat")
    private double mLat;

    @Column(name = "long")
    private double mLong;

    private ReverseGeocodeResult() {
    }

    public ReverseGeocodeResult(String json, String country, double lat, double lon) {
        mJson = json;
        mCountry = country;

        mLat = lat;
        mLong = lon;
    }

    /**
     * Malformed stored JSON raises an unchecked exception here, as does a missing key inside the
     * GoogleAddress constructor. The stored country is passed on so that it is stripped from the
     * formatted address.
     */
    public GoogleAddress toGoogleAddress() {
        try {
            return new GoogleAddress(new JSONObject(mJson), mCountry);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getId() {
        return mId;
    }
}
