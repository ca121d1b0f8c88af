/*
 * Stores the version and the service's link URLs as columns, each URL filled by the sync layer
 * from the nested path named in its customName. createRequest returns a GoAboutSync as the handler
 * for syncing this model. Only the authorization, token, geocoder and geodecoder links have
 * getters; the other links are stored but never read through this class.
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

import nl.selvoto.travelkit.sync2.GoAboutSync;

/**
 * Holds the service's link URLs. Each URL field's customName has the HAL-style form
 * _links/<rel>/href; mVersion has none.
 */
@SyncEndpoint(rootKey = "mGoAboutAccessToken")
@NotifyOnChange(table = "go_about_links")
public class GoAboutLinks extends SyncedModel {

    @Column
    @SerializedField
    String mVersion;

    @Column
    @SerializedField(customName = "_links/current_location/href")
    String mCurrentLocation;

    @Column
    @SerializedField(customName = "_links/plan/href")
    String mPlan;

    @Column
    @SerializedField(customName = "_links/geocoder/href")
    String mGeocoder;

    @Column
    @SerializedField(customName = "_links/geodecoder/href")
    String mGeodecoder;

    @Column
    @SerializedField(customName = "_links/feedback/href")
    String mFeedback;

    @Column
    @SerializedField(customName = "_links/token/href")
    String mToken;

    @Column
    @SerializedField(customName = "_links/authorization/href")
    String mAuthorization;

    @Column
    @SerializedField(customName = "_links/registration/href")
    String mRegistration;

    @Column
    @SerializedField(customName = "_links/password_reset/href")
    String mPasswordReset;

    @Column
    @SerializedField(customName = "_links/self/href")
    String mSelf;

    /**
     * Returns a new GoAboutSync on each call, built from the same context and mutation aggregation
     * the caller passes in.
     */
    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new GoAboutSync(context, mutationAggregation);
    }

    public String getAuthorization() {
        return mAuthorization;
    }

    /**
     * Gives the token link href, or null while nothing has filled the field.
     */
    public String getToken() {
        return mToken;
    }

    public String getGeocoder() {
        return mGeocoder;
    }

    public String getGeodecoder() {
        return mGeodecoder;
    }

    // Read under this name too
    public String getAuthorizeUrl() {
        // Returns the same mAuthorization value as getAuthorization, so the two getters always
        // agree.
        return mAuthorization;
    }
}
