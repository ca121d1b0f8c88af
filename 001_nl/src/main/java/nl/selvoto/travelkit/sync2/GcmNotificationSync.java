/*
 * Syncs notification records against a per-user endpoint and shows the matching Android
 * notification when a sync carries a notification id. `getBaseUrl` builds the URL from the
 * mutation's user, and `addHeaders` signs each request. The signature is a SHA-1 hex digest of the
 * current user id, a seconds timestamp and a secret. `flushNotifications` reads the inherited
 * `syncRequest` after the base flush, loads the referenced GCMNotification and passes it to
 * `showNotification`.
 */
package nl.selvoto.travelkit.sync2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import org.apache.http.client.methods.HttpRequestBase;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.GCMNotification;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.ui.activity.GCMNotificationDetailActivity;
import nl.selvoto.travelkit.ui.activity.PlannerRequestNewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmNotificationSync extends BaseSyncHandler {

    public GcmNotificationSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return null;
    }

    @Override
    protected String getBaseUrl(MutationAggregation aggregation) {
        // The user is found by the first mutation's user id, so user 42 gives ".../users/42/".
        User user = new EntityLoader<User>(getContext(), User.class).findById(aggregation.getFirstMutation().getUserId());
        return "http://users-api.example/users/" + user.getUserId() + "/";
    }

    @Override
    public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String response, int status) {
        return false;
    }

    @Override
    public void flushNotifications() {
        super.flushNotifications();
        // The inherited syncRequest may be null, and its first mutation may lack request values;
        // in either case only the base flush happens.
        if(syncRequest != null && syncRequest.getFirstMutation().getRequestValues() != null) {
            JSONObject json;
            try {
                json = new JSONObject(syncRequest.getFirstMutation().getRequestValues());
                if(json.has("notificationId")) {
                    // A non-numeric "notificationId" throws JSONException, which is caught below,
                    // and no notification is shown.
                    long notificationId = json.getLong("notificationId");
                    GCMNotification notification = new EntityLoader<GCMNotification>(getContext(), GCMNotification.class).findById(notificationId);
                    // If no stored notification has this id, nothing is shown.
                    if(notification != null) {
                        showNotification(notification);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void showNotification(GCMNotification notification) {
        String title = notification.getTitle();
        String description = notification.getMessage();

        Intent intent = new Intent();
        // The target activity class comes from the config and is resolved through ActivityFinder.
        // The extras pass the id and the local id so the detail screen can load the record.
        intent.setClass(getContext(), ActivityFinder.findActivityClass(getContext(), TravelkitConfig.getInstance().getNotificationDetailActivityClass()));
        intent.putExtra(GCMNotificationDetailActivity.MODEL_ID, notification.getId());
        intent.putExtra(GCMNotificationDetailActivity.MODEL_LOCAL_ID, notification.getLocalId());
        // SINGLE_TOP reuses the detail activity when it is already on top instead of stacking
        // another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced, so only the newest ids are delivered.
        PendingIntent pendingIntent = TaskStackBuilder.create(getContext())
                .addParentStack(ActivityFinder.findActivityClass(getContext(), GCMNotificationDetailActivity.class))
                .addNextIntent(intent)
                .addParentStack(ActivityFinder.findActivityClass(getContext(), PlannerRequestNewActivity.class))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = TravelkitConfig.getInstance().getLogoUri(getContext());
        Notification actualNotification;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(DrawableIds.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.ic_launcher))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // A sound is set only when the config returns a URI; otherwise the builder sets none.
        if(soundUri != null) {
            builder.setSound(soundUri);
        }

        actualNotification = builder.build();

        NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call uses the same fixed id, so a newer notification replaces the one already
        // shown instead of adding another.
        notificationManager.notify(12341337, actualNotification);
    }

    @Override
    protected void addHeaders(MutationAggregation aggregation, HttpRequestBase request) {
        super.addHeaders(aggregation, request);
        // This Accept value is replaced by plain "application/json" below, but only when signing
        // succeeds; if hashing fails, this value stays and no Authorization header is sent.
        request.setHeader("Accept", "application/json, application/hal+json");

        // getTimeInMillis counts from the epoch whatever the locale, so this is Unix seconds; for
        // example, 1500000000123 ms becomes 1500000000.
        int timestamp = (int)(Calendar.getInstance(new Locale("GMT")).getTimeInMillis() / 1000);
        String secret = "<API_SECRET>";

        // The signing user is the application's current user, not the mutation's user that
        // `getBaseUrl` uses.
        long user_id = TravelKitApplication.getCurrentUser(getContext()).getUserId();
        // For user 42 at 1500000000, the seed reads "42-1500000000-" followed by the secret.
        String seed = "" + user_id + "-" + timestamp + "-" + secret;

        try {
            String encseed = sha1Hex(seed);

            // The header carries the digest, the same timestamp and the user id, so the server can
            // rebuild the seed and compare.
            String header = "Token token=\"" + encseed + "\", timestamp=\"" + String.valueOf(timestamp) + "\", user=\"" + user_id + "\"";

            request.setHeader("Authorization", header);
            request.setHeader("Accept", "application/json");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String sha1Hex(String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per char, so seed.length() matches the byte count; any char
        // outside that charset is encoded as a replacement byte.
        md.update(seed.getBytes("iso-8859-1"), 0, seed.length());
        byte[] sha1hash = md.digest();
        // SHA-1 yields 20 bytes, so the result is 40 hex characters.
        return toHex(sha1hash);
    }

    // Lowercase hex, high nibble first
    private String toHex(byte[] buf) {
        StringBuilder h = new StringBuilder();
        int i;
        for (byte b : buf) {
            // The byte is widened with its sign before the shift; the mask keeps only the high
            // nibble, so 0xAF (-81) gives 0xA.
            i = (b >>> 4) & 0x0F;
            int two_halves = 0;
            do {
                // Values 0–9 map to '0'–'9' and 10–15 map to 'a'–'f'; after the first pass, i
                // switches to the low nibble, so 0xAF yields "af".
                h.append((0 <= i) && (i <= 9) ? (char) ('0' + i) : (char) ('a' + (i-10)));
                i = b & 0x0F;
            } while(two_halves++ < 1);
        }
        return h.toString();
    }
}
