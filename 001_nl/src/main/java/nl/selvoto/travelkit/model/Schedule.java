/*
 * Persisted and synced model of one line's timetable at one stop. It holds the line and stop ids
 * plus one string per weekday, is mapped to the "schedule" table and is serialized under short day
 * aliases. Sync requests for the "schedule" endpoint are built by createRequest, which hands them
 * to StopScheduleSync.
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

import nl.selvoto.travelkit.sync2.StopScheduleSync;

@NotifyOnChange(table = "schedule")
@SyncEndpoint(path = "schedule")
public class Schedule extends SyncedModel {

    /**
     * Line and stop are kept as plain long ids in line_id and stop_id, not as related model
     * objects.
     */
    @Column(name = "line_id")
    @SerializedField(alias = "lineId")
    private long mLine;

    @Column(name = "stop_id")
    @SerializedField(alias = "stopId")
    private long mStop;

    /**
     * Each weekday is kept as an unparsed String; nothing in this class reads or formats it.
     */
    @Column
    @SerializedField(alias = "Mon")
    private String mMonday;

    @Column
    @SerializedField(alias = "Tue")
    private String mTuesday;

    @Column
    @SerializedField(alias = "Wed")
    private String mWednesday;

    @Column
    @SerializedField(alias = "Thu")
    private String mThursday;

    @Column
    @SerializedField(alias = "Fri")
    private String mFriday;

    @Column
    @SerializedField(alias = "Sat")
    private String mSaturday;

    @Column
    @SerializedField(alias = "Sun")
    private String mSunday;

    /**
     * There is no other constructor and no setter, so field values come only from whatever fills
     * the annotated fields.
     */
    protected Schedule() {}

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation aggregation) {
        // Each sync of this endpoint gets a fresh StopScheduleSync built from the caller's context
        // and aggregation.
        return new StopScheduleSync(context, aggregation);
    }

}
