package nl.selvoto.travelkit.model;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * Links a green walk to one of its stops.
 */
@NotifyOnChange(table = "green_walk_green_stops")
@SyncEndpoint
public class GreenWalkGreenStop extends SyncModelBase {

    @Column
    @SerializedField
    private GreenWalk mGreenWalk;

    @Column
    @SerializedField
    private GreenStop mGreenStop;

    protected GreenWalkGreenStop() {
    }

    public GreenWalk getGreenWalk() {
        return mGreenWalk;
    }

    public GreenStop getGreenStop() {
        return mGreenStop;
    }
}
