/*
 * Persists and syncs a partner where buzz credits are spent. Its four fields are both stored
 * columns and serialized fields, and its sync requests are handled by BuzzCreditPartnerSync.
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

import nl.selvoto.travelkit.sync2.BuzzCreditPartnerSync;

/**
 * A partner at which buzz credits can be spent.
 */
@NotifyOnChange(table = "bc_partners")
@SyncEndpoint
public class BCPartner extends SyncedModel {

    @Column
    @SerializedField
    private String mTitle;

    @Column
    @SerializedField
    private String mUrl;

    /**
     * This is an Integer rather than an int, so a partner without a logo can hold null.
     */
    @Column
    @SerializedField
    private Integer mLogo;

    @Column
    @SerializedField
    private String mDescription;

    protected BCPartner() {
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        // Each call builds a new handler from the given context and mutation aggregation.
        return new BuzzCreditPartnerSync(context, mutationAggregation);
    }
}
