/*
 * Holds the app's user account as a synced server record: login name and password, account, app
 * and customer ids, telephone, device and push data, credits, distance travelled, a home location
 * and a position. createRequest hands sync request building to the TravelkitConfig singleton. The
 * remote id is one field shared by setRemoteId, setServerUserId, getUserId and getGcmServerId, and
 * a nonzero value turns on disruption sync. equals and hashCode cover the same fourteen fields.
 * Many accessors are aliases that read or write one shared field.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.data.TravelkitConfig;

@NotifyOnChange(table = "users")
@SyncEndpoint(path = "users", writeMethod = 2)
public class User extends SyncedModel implements ServerRecord {
    /**
     * These values are public, static and mutable, so one pair is shared by every User and an
     * assignment changes it for all instances.
     */
    public static double defaultLat = 52.370216, defaultLon = 4.895168;

    /**
     * Every field keeps its default except mDeviceType, which its initializer sets to android.
     */
    protected User() {
    }

    /**
     * Sets only the four login and account fields; lat and lon start at 0.0, so hasLocation is
     * false until a position is set.
     */
    public User(final String username, final String password, final String tfAccountId, final String tfAppId) {
        this.mUsername = username;
        this.mPassword = password;
        this.mTfAccountId = tfAccountId;
        this.mTfAppId = tfAppId;
    }

    @Column(name = "username")
    @SerializedField(alias = "username")
    private String mUsername;

    @Column(name = "password")
    private String mPassword;

    @Column(name = "tf_account_id")
    private String mTfAccountId;

    @Column(name = "tf_app_id")
    private String mTfAppId;

    @Column(name = "tf_customer_id")
    @SerializedField(alias = "tf_customer_id")
    private String mTfCustomerId;

    @Column(name = "telephone")
    @SerializedField(alias = "telephone")
    private String mTelephone;

    @Column(name = "device_type")
    @SerializedField(alias = "user[device_type]", modeMask = 4)
    private String mDeviceType = "android";

    @Column(name = "device_push_id")
    private String mDevicePushId;

    @Column(name = "cardnumber_valid")
    private boolean mCardnumberValid;

    @Column
    private boolean mLanbetecAccountLoaded;

    @Column
    private boolean mLanbetecTracking;

    @Column(name = "registered_for_push")
    private boolean mRegisteredForPush;

    @Column
    private String mFullName;

    @Column(name = "gbb_distance_travelled")
    private int mGbbDistanceTravelled;

    @Column
    private int mSpentCredits;

    @Column
    private int mCredits;

    @Column(name = "home_travel_location_id")
    private TravelLocation mHomeTravelLocation;

    @Column(name = "lat")
    private double mLat;

    @Column(name = "lon")
    private double mLon;

    @Column
    private long mRemoteId;

    @Column
    private long mNotificationConfigId;

    @Column
    private String mGcmRegistrationId;

    @Column
    private boolean mBuzzAndCreditsTermsAccepted;

    public void setRemoteId(long remoteId) {
        this.mRemoteId = remoteId;
    }

    public void setNotificationConfigId(long notificationConfigId) {
        this.mNotificationConfigId = notificationConfigId;
    }

    @Override
    public BaseSyncHandler createRequest(final Context context, final MutationAggregation mutationAggregation) {
        // Passes the context and mutation aggregation unchanged to the TravelkitConfig singleton;
        // this class builds no request itself.
        return TravelkitConfig.getInstance().createCacheRepository(context, mutationAggregation);
    }

    @Override
    public String getName() {
        return mUsername;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    public String getTfAccountId() {
        return mTfAccountId;
    }

    public String getTfAppId() {
        return mTfAppId;
    }

    public String getTfCustomerId() {
        return mTfCustomerId;
    }

    public TravelLocation getHomeTravelLocation() {
        return mHomeTravelLocation;
    }

    public void setHomeTravelLocation(final TravelLocation homeTravelLocation) {
        this.mHomeTravelLocation = homeTravelLocation;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(final double lat) {
        this.mLat = lat;
    }

    public double getLon() {
        return mLon;
    }

    public void setLon(final double lon) {
        this.mLon = lon;
    }

    public boolean hasLocation() {
        // Each coordinate is cast to int before the test, which truncates toward zero, so only a
        // value whose magnitude is at least 1 counts. Lat 52.37 with lon 0.0 gives true, while lat
        // 0.7 with lon -0.4 truncates to 0 and 0 and gives false; a NaN also casts to 0.
        return ((int) mLat != 0) || ((int) mLon != 0);
    }

    /**
     * Prefers mDevicePushId and falls back to mGcmRegistrationId only when it is null, so
     * setGcmToken affects this result only while mDevicePushId is unset.
     */
    public String getDevicePushId() {
        // the device's push id is the GCM registration token
        return mDevicePushId != null ? mDevicePushId : mGcmRegistrationId;
    }

    public boolean isRegisteredForPush() {
        return mRegisteredForPush;
    }

    public void setRegisteredForPush(final boolean registeredForPush) {
        this.mRegisteredForPush = registeredForPush;
    }

    /**
     * Equality ignores remote id, notification config id, GCM registration id, credits, home
     * location, the Lanbetec flags and the terms flag. Changing only those keeps two users equal.
     * Doubles use Double.compare, so NaN equals NaN.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        // Superclass equality must hold first; the checks below then run in order and stop at the
        // first difference.
        if (!super.equals(o)) return false;

        User user = (User) o;

        if (mCardnumberValid != user.mCardnumberValid) return false;
        if (mGbbDistanceTravelled != user.mGbbDistanceTravelled) return false;
        if (Double.compare(user.mLat, mLat) != 0) return false;
        if (Double.compare(user.mLon, mLon) != 0) return false;
        if (mRegisteredForPush != user.mRegisteredForPush) return false;
        if (mDevicePushId != null ? !mDevicePushId.equals(user.mDevicePushId) : user.mDevicePushId != null)
            return false;
        if (mDeviceType != null ? !mDeviceType.equals(user.mDeviceType) : user.mDeviceType != null)
            return false;
        if (mFullName != null ? !mFullName.equals(user.mFullName) : user.mFullName != null)
            return false;
        if (mPassword != null ? !mPassword.equals(user.mPassword) : user.mPassword != null)
            return false;
        if (mTelephone != null ? !mTelephone.equals(user.mTelephone) : user.mTelephone != null)
            return false;
        if (mTfAccountId != null ? !mTfAccountId.equals(user.mTfAccountId) : user.mTfAccountId != null)
            return false;
        if (mTfAppId != null ? !mTfAppId.equals(user.mTfAppId) : user.mTfAppId != null)
            return false;
        if (mTfCustomerId != null ? !mTfCustomerId.equals(user.mTfCustomerId) : user.mTfCustomerId != null)
            return false;
        if (mUsername != null ? !mUsername.equals(user.mUsername) : user.mUsername != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and mixes in exactly the fourteen fields that equals
        // compares, so equal users hash alike.
        int result = super.hashCode();
        long temp;
        result = 31 * result + (mUsername != null ? mUsername.hashCode() : 0);
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        result = 31 * result + (mTfAccountId != null ? mTfAccountId.hashCode() : 0);
        result = 31 * result + (mTelephone != null ? mTelephone.hashCode() : 0);
        result = 31 * result + (mTfAppId != null ? mTfAppId.hashCode() : 0);
        result = 31 * result + (mCardnumberValid ? 1 : 0);
        result = 31 * result + (mRegisteredForPush ? 1 : 0);
        // doubleToLongBits is consistent with the Double.compare used in equals, and the XOR of
        // the high and low 32 bits folds the 64-bit pattern into the int hash.
        temp = Double.doubleToLongBits(mLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + mGbbDistanceTravelled;
        result = 31 * result + (mTfCustomerId != null ? mTfCustomerId.hashCode() : 0);
        result = 31 * result + (mFullName != null ? mFullName.hashCode() : 0);
        result = 31 * result + (mDevicePushId != null ? mDevicePushId.hashCode() : 0);
        result = 31 * result + (mDeviceType != null ? mDeviceType.hashCode() : 0);
        return result;
    }

    public int getGbbDistanceTravelled() {
        return mGbbDistanceTravelled;
    }

    public void setGbbDistanceTravelled(final int gbbDistanceTravelled) {
        this.mGbbDistanceTravelled = gbbDistanceTravelled;
    }

    public long getRemoteId() {
        return mRemoteId;
    }

    public void setGcmRegistrationId(final String gcmRegistrationId) {
        this.mGcmRegistrationId = gcmRegistrationId;
    }

    public String getGcmRegistrationId() {
        return mGcmRegistrationId;
    }

    // Read and written under these names too; the user id of the users and push servers is the remote id
    public String getAccountId() {
        return mTfAccountId;
    }

    public String getAppId() {
        return mTfAppId;
    }

    public String getCustomerId() {
        return mTfCustomerId;
    }

    public long getUserId() {
        return mRemoteId;
    }

    public long getGcmServerId() {
        return mRemoteId;
    }

    /**
     * Writes the same field as setRemoteId. Any nonzero value turns on isDisruptionSyncEnabled and
     * changes what getUserId and getGcmServerId return.
     */
    public void setServerUserId(final long serverUserId) {
        mRemoteId = serverUserId;
    }

    public String getGcmToken() {
        return mGcmRegistrationId;
    }

    public void setGcmToken(final String gcmToken) {
        // Writes mGcmRegistrationId, the same field that setGcmRegistrationId writes.
        mGcmRegistrationId = gcmToken;
    }

    public void setGcmTokenUpdated(final boolean gcmTokenUpdated) {
        // Writes mRegisteredForPush, the flag that isRegisteredForPush returns and that equals and
        // hashCode include.
        mRegisteredForPush = gcmTokenUpdated;
    }

    public void setLatitude(final double latitude) {
        // Writes the same field as setLat; because mLat feeds hashCode, this changes the user's
        // hash.
        mLat = latitude;
    }

    public void setLongitude(final double longitude) {
        mLon = longitude;
    }

    public double getDefaultLon() {
        // Returns the shared static value, not this user's own mLon.
        return defaultLon;
    }

    public int getTravelledDistance() {
        return mGbbDistanceTravelled;
    }

    public void setHomeLocation(final TravelLocation homeLocation) {
        mHomeTravelLocation = homeLocation;
    }

    // Disruptions are fetched for the user the users server knows, that is one with a remote id
    public boolean isDisruptionSyncEnabled() {
        // Example: a user whose remote id is still 0 returns false, and after setServerUserId(42)
        // it returns true.
        return mRemoteId != 0;
    }

    // Read under these names too
    public TravelLocation getHomeLocation() {
        return mHomeTravelLocation;
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLon;
    }
}
