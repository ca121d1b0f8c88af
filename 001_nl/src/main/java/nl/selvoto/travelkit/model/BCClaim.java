/*
 * Persists and syncs one buzz credit offer together with its partner and its claim result. Every
 * annotated field is both a stored column and a serialized field, and sync requests for this model
 * go through BuzzCreditClaimSync.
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

import nl.selvoto.travelkit.sync2.BuzzCreditClaimSync;

/**
 * An offer of a partner that costs buzz credits. Claiming it gives a code and a url, found back
 * by the claim's uuid.
 */
@NotifyOnChange(table = "bc_claims")
@SyncEndpoint
public class BCClaim extends SyncedModel {

    @Column
    @SerializedField
    private String mTitle;

    @Column
    @SerializedField
    private int mCredits;

    @Column
    @SerializedField
    private String mType;

    @Column
    @SerializedField
    private String mUuid;

    /**
     * The partner is held as a relation to the BCPartner model, not as a plain id.
     */
    @Column
    @SerializedField
    private BCPartner mPartner;

    @Column
    @SerializedField
    private String mUrl;

    @Column
    @SerializedField
    private String mCode;

    @Column
    @SerializedField
    private String mAction;

    /**
     * This is a Boolean rather than a boolean, so besides true and false it can also be null.
     */
    @Column
    @SerializedField
    private Boolean mPurchased;

    protected BCClaim() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // Each call builds a new BuzzCreditClaimSync from the given context and mutation
        // aggregation.
        return new BuzzCreditClaimSync(context, mutationAggregation);
    }

    /**
     * setCode and setUrl are the only setters, and they fill in a claim's result.
     */
    public void setCode(String code) {
        mCode = code;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
