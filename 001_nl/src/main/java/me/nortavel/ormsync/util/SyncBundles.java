/*
 * Builds and reads Android Bundles that carry an entity id under "id" and, optionally, a local id
 * under "localId".
 */
package me.nortavel.ormsync.util;

import android.os.Bundle;

public final class SyncBundles {

    public static Bundle createIdBundle(long _id) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", _id);
        return bundle;
    }

    public static Bundle createIdAndLocalIdBundle(long _id, long _localId) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", _id);
        bundle.putLong("localId", _localId);
        return bundle;
    }

    /**
     * A missing "id" reads as 0, the default of Bundle.getLong.
     */
    public static long getId(Bundle _bundle) {
        return _bundle.getLong("id");
    }

    /**
     * A bundle without "localId", such as one from createIdBundle, yields 0.
     */
    public static long getLocalId(Bundle _bundle) {
        return getLocalIdOrDefault(_bundle, 0);
    }

    public static long getLocalIdOrDefault(Bundle _bundle, long _default) {
        return _bundle.getLong("localId", _default);
    }

}
