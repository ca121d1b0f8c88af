/*
 * Persists green walks from the green_walks endpoint, whose list arrives under greenWalks; most of
 * their fields are text. A walk's stops are reached through GreenWalkGreenStop link rows, and
 * getSubtitle gives the length text for lists.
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

import nl.selvoto.travelkit.model.other.SyncModelBase;
import nl.selvoto.travelkit.sync2.GreenDataSync;

/**
 * A walk between green stops. Its length is text such as "(5 km)".
 */
@NotifyOnChange(table = "green_walks")
@SyncEndpoint(path = "green_walks", listPath = "greenWalks")
public class GreenWalk extends SyncModelBase {

    @Column
    @SerializedField
    private String mTitle;

    /**
     * The length is free text, so it cannot be used as a number without parsing.
     */
    @Column
    @SerializedField
    private String mLength;

    @Column
    @SerializedField
    private String mTypeOfEnvironment;

    /**
     * Kept as text rather than a boolean, like mSuitableForDisabled and unlike GreenStop's
     * mBigtimetable.
     */
    @Column
    @SerializedField
    private String mSignposted;

    @Column
    @SerializedField
    private String mStartArea;

    @Column
    @SerializedField
    private String mRegion;

    @Column
    @SerializedField
    private String mSuitableForDisabled;

    @Column
    @SerializedField
    private String mDescription;

    /**
     * These are the link rows to this walk's stops; without SerializedField they are not part of
     * the walk's serialized data.
     */
    @Column
    private List<GreenWalkGreenStop> mGreenWalkGreenStops;

    protected GreenWalk() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // Uses the same GreenDataSync handler as GreenStop and GreenWalkGreenStop.
        return new GreenDataSync(context, mutationAggregation);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLength() {
        return mLength;
    }

    public String getRegion() {
        return mRegion;
    }

    /**
     * Shown after the title where walks are listed: the length.
     */
    public String getSubtitle() {
        // Returns mLength unchanged, for example "(5 km)", which is the same value getLength
        // gives.
        return mLength;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<GreenWalkGreenStop> getGreenWalkGreenStops() {
        // Returns the held list itself, not a copy.
        return mGreenWalkGreenStops;
    }
}
