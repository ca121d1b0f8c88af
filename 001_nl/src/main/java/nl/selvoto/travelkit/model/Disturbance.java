/*
 * Persists line detours, read from the disturbances endpoint, and ties each one to its line
 * through parent_line_id. The line detail fragment queries by that column and reads push_message
 * and remark through column metadata, because this class has no getters. Sync runs through
 * TransitApiSync.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.sync2.TransitApiSync;

/**
 * A detour of a line; times are kept as the text the transit API sends.
 */
@NotifyOnChange(table = "disturbances")
@SyncEndpoint(path = "disturbances")
public class Disturbance extends SyncedModel {

    @Column(name = "line_detour_id")
    @SerializedField
    private long mLineDetourId;

    @Column(name = "start_time")
    @SerializedField
    private String mStartTime;

    @Column(name = "end_time")
    @SerializedField
    private String mEndTime;

    /**
     * The detail fragment shows this value as the warning title and the remark as the warning
     * description.
     */
    @Column(name = "push_message")
    @SerializedField
    private String mPushMessage;

    @Column(name = "remark")
    @SerializedField
    private String mRemark;

    @Column(name = "route")
    @SerializedField
    private String mRoute;

    @Column(name = "stops_cancelled")
    @SerializedField
    private String mStopsCancelled;

    @Column(name = "stops_temporary")
    @SerializedField
    private String mStopsTemporary;

    /**
     * The fragment looks a line's disturbance up with "parent_line_id = ?" and the line's id.
     */
    @Column(name = "parent_line_id")
    @SerializedField
    private Line mParentLine;

    protected Disturbance() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // The mutation the line detail queues for Disturbance carries only the line's code, under
        // "line".
        return new TransitApiSync(context, mutationAggregation);
    }
}
