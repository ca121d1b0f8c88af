package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library's GCMRegistrar (gcm.jar, which no registry serves):
 * checkDevice(Context) checks the device, checkManifest(Context) the manifest, register(Context,
 * String...) registers with the push service. Push is not rebuilt: there is no device check to fail and no
 * push server to register with; the app's registration token comes from the stand-in
 * com.google.android.gms.gcm.GoogleCloudMessaging.
 */
public final class GCMRegistrar {

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
    }
}
