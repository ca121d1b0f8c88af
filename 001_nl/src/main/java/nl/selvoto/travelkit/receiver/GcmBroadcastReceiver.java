package nl.selvoto.travelkit.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import nl.selvoto.travelkit.GcmIntentService;

/**
 * Receives GCM's push messages (com.google.android.c2dm.intent.RECEIVE) and hands each, with its
 * extras, to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setComponent(new ComponentName(context, GcmIntentService.class)));
    }
}
