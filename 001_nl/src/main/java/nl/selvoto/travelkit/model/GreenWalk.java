package nl.selvoto.travelkit.model;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * A walk between green stops. Its length is text such as "(5 km)".
 */
@NotifyOnChange(table = "green_walks")
@SyncEndpoint
public class GreenWalk extends SyncModelBase {

    @Column
    @SerializedField
    private String mTitle;

    @Column
    @SerializedField
    private String mLength;

    @Column
    @SerializedField
    private String mTypeOfEnvironment;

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

    @Column
    private List<GreenWalkGreenStop> mGreenWalkGreenStops;

    protected GreenWalk() {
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
        return mLength;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<GreenWalkGreenStop> getGreenWalkGreenStops() {
        return mGreenWalkGreenStops;
    }
}
