/*
 * Persists the disruptions of subscribed lines, read from the disruptions endpoint, and ties each
 * one to a Line through the line_id column. Sync goes through LineLinkSync, and the two getters
 * give the title and description.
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

import nl.selvoto.travelkit.sync2.LineLinkSync;

/**
 * A disruption of a line the user subscribed to. Its code names the line as
 * "internal line number-direction".
 */
@NotifyOnChange(table = "disruptions")
@SyncEndpoint(path = "disruptions")
public class Disruption extends SyncedModel {

    @Column
    @SerializedField
    private String mCode;

    @Column
    @SerializedField
    private String mAssetType;

    /**
     * These are Long rather than long, so a missing start or end time can be null.
     */
    @Column
    @SerializedField
    private Long mStartTime;

    @Column
    @SerializedField
    private Long mEndTime;

    @Column
    @SerializedField
    private String mTitle;

    @Column
    @SerializedField
    private String mDescription;

    @Column
    @SerializedField
    private Long mVersion;

    @Column
    @SerializedField
    private Long mExternalId;

    /**
     * The line is stored in column line_id and read from the response key line.
     */
    @Column(name = "line_id")
    @SerializedField(alias = "line")
    private Line mLine;

    protected Disruption() {
    }

    /**
     * LineLinkSync links each disruption to its line through the code.
     */
    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // Each call builds a new LineLinkSync from the given context and mutation aggregation.
        return new LineLinkSync(context, mutationAggregation);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
