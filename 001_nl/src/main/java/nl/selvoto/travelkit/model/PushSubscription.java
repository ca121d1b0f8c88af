/*
 * Holds a user's push subscription to one line: its code, notification window, enabled flag and
 * one flag per weekday, stored in subscriptions and synced through UserSync. The Line constructor
 * fills a default subscription active on every day; mRemoteId, also read and set as the
 * subscription id, is not set by that constructor.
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
import nl.selvoto.travelkit.sync2.UserSync;

/**
 * User push subscription
 */
@NotifyOnChange(table = "subscriptions")
@SyncEndpoint(path = "subscriptions")
public class PushSubscription extends SyncModelBase {

    /**
     * Separate from the base id, which the Line constructor sets to the line's id.
     */
    @Column
    @SerializedField(modeMask = 14)
    private long mRemoteId;

    /**
     * Neither constructor assigns it, so a subscription made from a Line has it null.
     */
    @Column
    @SerializedField(modeMask = 14)
    private String mAssetType;

    @Column
    @SerializedField(modeMask = 14)
    private String mCode;


    // OPTIONS

    @Column
    @SerializedField(modeMask = 14)
    private int mNotifyStart;

    @Column
    @SerializedField(modeMask = 14)
    private int mNotifyEnd;

    /**
     * Flags are ints, and the constructor stores 1 for on.
     */
    @Column
    @SerializedField(modeMask = 14)
    private int mEnabled;

    @Column
    @SerializedField(modeMask = 14)
    private int mMon;

    @Column
    @SerializedField(modeMask = 14)
    private int mTue;

    @Column
    @SerializedField(modeMask = 14)
    private int mWed;

    @Column
    @SerializedField(modeMask = 14)
    private int mThu;

    @Column
    @SerializedField(modeMask = 14)
    private int mFri;

    @Column
    @SerializedField(modeMask = 14)
    private int mSat;

    @Column
    @SerializedField(modeMask = 14)
    private int mSun;


    private PushSubscription() {

    }

    public PushSubscription(Line line) {
        // The row id is the line's id, so a subscription and its line share an id.
        setId(line.getId());
        // Joins operator code and planning number with a hyphen, e.g. X and 42 give X-42; a null
        // part is written as the text null.
        mCode = String.valueOf(line.getOperatorCode() + "-" + line.getLinePlanningNumber());
        // Window bounds are minutes after midnight: 7 × 60 = 420 and 19 × 60 = 1140.
        mNotifyStart = 420; // 7:00
        mNotifyEnd = 1140; //19:00
        mEnabled = 1;
        mMon = 1;
        mTue = 1;
        mWed = 1;
        mThu = 1;
        mFri = 1;
        mSat = 1;
        mSun = 1;
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new UserSync(context, mutationAggregation);
    }

    public long getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(long remoteId) {
        mRemoteId = remoteId;
    }

    public String getAssetType() {
        return mAssetType;
    }

    public String getCode() {
        return mCode;
    }

    public int getNotifyStart() {
        return mNotifyStart;
    }

    public int getEnabled() {
        return mEnabled;
    }

    public int getNotifyEnd() {
        return mNotifyEnd;
    }

    public int getMon() {
        return mMon;
    }

    public int getTue() {
        return mTue;
    }

    public int getWed() {
        return mWed;
    }

    public int getThu() {
        return mThu;
    }

    public int getFri() {
        return mFri;
    }

    public int getSat() {
        return mSat;
    }

    public int getSun() {
        return mSun;
    }

    // Read and written under these names too; the subscription id is the remote id
    public long getSubscriptionId() {
        return mRemoteId;
    }

    public void setSubscriptionId(long subscriptionId) {
        mRemoteId = subscriptionId;
    }

    public int getMonday() {
        return mMon;
    }

    public int getTuesday() {
        return mTue;
    }

    public int getWednesday() {
        return mWed;
    }

    public int getThursday() {
        return mThu;
    }

    public int getFriday() {
        return mFri;
    }

    public int getSaturday() {
        return mSat;
    }

    public int getSunday() {
        return mSun;
    }
}
