/*
 * Receives the intents that Google Play services delivers for activity recognition or location and
 * re-broadcasts them inside the app as PROCESS_ACTIVITY or PROCESS_LOCATION intents. An activity
 * result is forwarded only when its most probable activity has a confidence of at least 55 and is
 * cycling, on foot or in a vehicle; it is carried as the ModalityType string and the confidence. A
 * location found under the LOCATION extra key is passed on unchanged, and intents with neither are
 * ignored.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

import unnamed.DebugLog;

public class ActivityRecognitionIntentService extends IntentService {

    private static final String TAG = "ActivityRecognitionIntentService";

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    /**
     * Called when a new activity detection update is available.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // If the intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {

            // Get the update
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // Log the update
            DetectedActivity activity = result.getMostProbableActivity();

            int confidence = activity.getConfidence();
            int type = activity.getType();

            DebugLog.info(TAG, "Activity detected: " + activityName(type) + "(" + type + ") with confidence: " + confidence);

            // Confidence runs from 0 to 100, so a result of 54 is logged above but not broadcast.
            if (confidence >= 55) {
                // decode type into activity enum
                ModalityType modality = ModalityType.UNKNOWN;
                // Types other than these three, such as still or tilting, leave the modality at
                // UNKNOWN and are dropped by the check below.
                switch (type) {
                case DetectedActivity.ON_BICYCLE:
                    modality = ModalityType.BIKE;
                    break;
                case DetectedActivity.ON_FOOT:
                    modality = ModalityType.FOOT;
                    break;
                case DetectedActivity.IN_VEHICLE:
                    modality = ModalityType.CAR;
                    break;
                }

                if (modality != ModalityType.UNKNOWN) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("nl.lanbetec.movesmarter.measurement.intent.action.PROCESS_ACTIVITY");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The modality travels as the string from toString, not as the enum itself.
                    broadcastIntent.putExtra("ACTIVITY", modality.toString());
                    broadcastIntent.putExtra("CONFIDENCE", confidence);
                    this.sendBroadcast(broadcastIntent);
                }
            }

        } else if (intent.hasExtra("com.google.android.location.LOCATION")) {

            // The location found in the extras is forwarded as the Parcelable LOCATION extra of
            // the new broadcast.
            Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("nl.lanbetec.movesmarter.measurement.intent.action.PROCESS_LOCATION");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("LOCATION", location);
            this.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Used only for the log message; any type not listed falls through default to "unknown".
     */
    private String activityName(int type) {
        switch (type) {
        case DetectedActivity.IN_VEHICLE:
            return "in_vehicle";
        case DetectedActivity.ON_BICYCLE:
            return "on_bicycle";
        case DetectedActivity.ON_FOOT:
            return "on_foot";
        case DetectedActivity.STILL:
            return "still";
        case DetectedActivity.TILTING:
            return "tilting";
        default:
        case DetectedActivity.UNKNOWN:
            return "unknown";
        }
    }

}
