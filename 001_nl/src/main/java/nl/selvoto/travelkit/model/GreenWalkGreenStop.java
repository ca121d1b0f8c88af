/*
 * Persists the link rows between green walks and green stops, read from green_walk_green_stops and
 * listed under greenWalkGreenStops. Each row holds one walk and one stop, and both of those models
 * keep lists of these rows.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.other.SyncModelBase;
import nl.selvoto.travelkit.sync2.GreenDataSync;

/**
 * Links a green walk to one of its stops.
 */
@NotifyOnChange(table = "green_walk_green_stops")
@SyncEndpoint(path = "green_walk_green_stops", listPath = "greenWalkGreenStops")
public class GreenWalkGreenStop extends SyncModelBase {

    /**
     * Both relations are serialized, so each link row carries its walk and its stop.
     */
    @Column
    @SerializedField
    private GreenWalk mGreenWalk;

    @Column
    @SerializedField
    private GreenStop mGreenStop;

    protected GreenWalkGreenStop() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // Uses the same GreenDataSync handler as both ends of the link.
        return new GreenDataSync(context, mutationAggregation);
    }

    public GreenWalk getGreenWalk() {
        return mGreenWalk;
    }

    public GreenStop getGreenStop() {
        return mGreenStop;
    }
}
