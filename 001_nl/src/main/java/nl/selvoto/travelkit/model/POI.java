/*
 * Holds a point of interest with coordinates, title, address, detail and image links, category and
 * related travel locations, stored in the pois table and fetched as a list from the pois path. Its
 * sync handler comes from the secondary repository of the shared TravelkitConfig. Equality and
 * hashing use the same six own fields on top of the base class, so objects equal by these fields
 * also hash alike.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * Point of interest
 */
@NotifyOnChange(table = "pois")
@SyncEndpoint(path = "", listPath = "pois", writeMethod = 1)
public class POI extends SyncModelBase {

    @Column(name = "latitude")
    @SerializedField(alias = "latitude")
    private double mLat;

    @Column(name = "longitude")
    @SerializedField(alias = "longitude")
    private double mLon;

    @Column(name = "title")
    @SerializedField(alias = "title")
    private String mTitle;

    @Column(name = "formatted_address")
    @SerializedField(alias = "formattedAddress")
    private String mFormattedAddress;

    @Column(name = "detail_url")
    @SerializedField(alias = "detailUrl")
    private String mDetailUrl;

    @Column(name = "image_url")
    @SerializedField(alias = "imageUrl", file = true)
    private String mImageUrl;

    @Column
    List<TravelLocation> mTravelLocations;

    @Column(name = "categoty_id")
    @SerializedField(alias = "categoryId,categoryId")
    private POICategory mPoiCategory;

    private POI() {
    }

    public POICategory getPoiCategory() {
        return mPoiCategory;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return TravelkitConfig.getInstance().createSecondaryRepository(context, mutationAggregation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof POI)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        POI poi = (POI) o;

        // Compares coordinates and four strings on top of the base fields; category and travel
        // locations are left out. Double.compare treats NaN as equal to NaN and 0.0 as unlike
        // -0.0, matching the bit-based hash below.
        if (Double.compare(poi.mLat, mLat) != 0) {
            return false;
        }
        if (Double.compare(poi.mLon, mLon) != 0) {
            return false;
        }
        // Each string check counts two nulls as equal and a null against a value as different.
        if (mDetailUrl != null ? !mDetailUrl.equals(poi.mDetailUrl) : poi.mDetailUrl != null) {
            return false;
        }
        if (mFormattedAddress != null ? !mFormattedAddress.equals(poi.mFormattedAddress) : poi.mFormattedAddress != null) {
            return false;
        }
        if (mImageUrl != null ? !mImageUrl.equals(poi.mImageUrl) : poi.mImageUrl != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(poi.mTitle) : poi.mTitle != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = super.hashCode();
        // Each double is folded into an int by XORing the high and low halves of its 64-bit
        // pattern, as Double.hashCode does.
        temp = Double.doubleToLongBits(mLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // The string terms come in a different order than in equals; only the set of fields has to
        // match for the equals and hashCode contract.
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDetailUrl != null ? mDetailUrl.hashCode() : 0);
        result = 31 * result + (mFormattedAddress != null ? mFormattedAddress.hashCode() : 0);
        result = 31 * result + (mImageUrl != null ? mImageUrl.hashCode() : 0);
        return result;
    }
}
