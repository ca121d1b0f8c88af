package nl.selvoto.travelkit.model;

import android.content.Context;

import java.util.Calendar;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.sync2.GcmNotificationSync;

/**
 * A message of the user's notification inbox, with a plain and an HTML text.
 */
@NotifyOnChange(table = "gcm_notifications")
@SyncEndpoint(path = "notifications")
public class GCMNotification extends SyncedModel {

    /**
     * The column to order the inbox by.
     */
    public static final String createdAtKey = "mCreatedAt";

    @Column
    @SerializedField
    private String mTitle;

    @Column
    @SerializedField
    private String mContent;

    @Column
    @SerializedField
    private String mContentHtml;

    @Column
    @SerializedField
    private Calendar mCreatedAt;

    @Column
    @SerializedField
    private String mImageUrl;

    protected GCMNotification() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new GcmNotificationSync(context, mutationAggregation);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mContent;
    }

    /**
     * The HTML text, shown in a web view.
     */
    public String getContent() {
        return mContentHtml;
    }

    public Calendar getDate() {
        return mCreatedAt;
    }

    // The second id a notification screen is opened with, beside the row id (see GcmNotificationSync)
    public long getRemoteId() {
        return getLocalId();
    }
}
