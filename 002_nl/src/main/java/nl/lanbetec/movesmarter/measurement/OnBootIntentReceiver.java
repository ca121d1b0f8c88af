/*
 * Starts MeasurementService on any broadcast it receives, so handleStart re-reads the stored dates
 * and reschedules collection and upload after a restart.
 */
package nl.lanbetec.movesmarter.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DebugLog;

public class OnBootIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.info("OnBootIntentReceiver",  "Received BOOT_COMPLETED action; starting service...");
		Intent startServiceIntent = new Intent(context, MeasurementService.class);
		context.startService(startServiceIntent);
	}
}
