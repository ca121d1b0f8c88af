/*
 * Persisted, synced model of a transit stop: string id, title, subtitle, coordinates and an
 * optional code, plus lists of related travel locations, passing times and line stops. Sync
 * requests come from the shared TravelkitConfig instance. Equality and hashing cover the
 * base-class state plus code, coordinates, title and subtitle, but not the string id or the
 * related lists.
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
import nl.selvoto.travelkit.planner.LongDigits;

@NotifyOnChange(table = "stops")
@SyncEndpoint
public class Stop extends SyncModelBase {

    @Column(name = "string_id")
    @SerializedField(alias = "string_id")
    private String mStringId;

    @Column(name = "title")
    @SerializedField(alias = "title")
    private String mTitle;

    @Column(name = "subtitle")
    @SerializedField(alias = "subtitle")
    private String mSubtitle;

    @Column(name = "lat")
    @SerializedField(alias = "lat")
    private double mLat;
    @Column(name = "lon")
    @SerializedField(alias = "lon")
    private double mLon;

    @Column(name = "code")
    @SerializedField(alias = "code")
    private String mCode;

    /**
     * These three relation lists are left out of equals and hashCode, so two stops with different
     * related rows can still be equal.
     */
    @Column
    private List<TravelLocation> mTravelLocations;

    @Column
    private List<PassingTime> mPassingTimes;

    @Column
    private List<LineStop> mLineStops;


    /**
     * Private constructor, so no code outside this class creates a Stop with new.
     */
    private Stop() {}


    public String getCode() {
        // A stored code always wins; only when it is null does the result come from
        // LongDigits.digitsOf applied to the id.
        return mCode == null ? LongDigits.digitsOf(getId()) : mCode;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }


    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation aggregation) {
        return TravelkitConfig.getInstance().createSyncRepository(context, aggregation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Stop)) return false;
        if (!super.equals(o)) return false;

        Stop stop = (Stop) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(stop.mLat, mLat) != 0) return false;
        if (Double.compare(stop.mLon, mLon) != 0) return false;
        if (mCode != null ? !mCode.equals(stop.mCode) : stop.mCode != null) return false;
        if (mSubtitle != null ? !mSubtitle.equals(stop.mSubtitle) : stop.mSubtitle != null)
            return false;
        if (mTitle != null ? !mTitle.equals(stop.mTitle) : stop.mTitle != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mCode != null ? mCode.hashCode() : 0);
        long temp;
        // Both 0.0 and -0.0 compare equal to +0.0d here, so both hash as 0, which still keeps
        // equal stops on equal hashes; the long is then folded into an int by xor of its high and
        // low 32 bits.
        temp = mLat != +0.0d ? Double.doubleToLongBits(mLat) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = mLon != +0.0d ? Double.doubleToLongBits(mLon) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mSubtitle != null ? mSubtitle.hashCode() : 0);
        return result;
    }

    // Read under these names too
    public String getName() {
        return mTitle;
    }

    public String getDescription() {
        return mSubtitle;
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLon;
    }
}
