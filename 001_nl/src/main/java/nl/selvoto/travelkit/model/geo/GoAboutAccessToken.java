/*
 * Holds an access token, its token type and a logged-in flag, each stored as a column and marked
 * for serialization by the sync layer. createRequest passes the sync work for this model to an
 * AboutLinksSync built from the given context and mutation aggregation.
 */
package nl.selvoto.travelkit.model.geo;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.sync2.AboutLinksSync;

@SyncEndpoint(rootKey = "GoAboutLinks")
@NotifyOnChange(table = "go_about_access_token")
public class GoAboutAccessToken extends SyncedModel {

    @Column
    @SerializedField
    String mAccessToken;

    @Column
    @SerializedField
    String mTokenType;

    @Column
    @SerializedField
    boolean mLoggedIn;

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new AboutLinksSync(context, mutationAggregation);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Returns the stored flag; on an instance whose field was never set it is false.
     */
    public boolean isLoggedIn() {
        return mLoggedIn;
    }
}
