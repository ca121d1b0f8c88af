/*
 * Handles incoming push messages on IntentService's worker thread. It logs every extra, then picks
 * a notification by the shape of the payload. An "extras" JSON string whose type is news_item or
 * detour leads to the news or detour notification. Without "extras", a message that carries both
 * "content" and "asset" shows a disturbance notification; anything else is only logged. The detour
 * and disturbance notifications share one notification id, so a later one replaces an earlier one.
 */
package nl.selvoto.travelkit;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.observer.MutationQueue;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.GCMNotification;
import nl.selvoto.travelkit.planner.PushRegistration;
import nl.selvoto.travelkit.ui.activity.GCMNotificationDetailActivity;
import nl.selvoto.travelkit.ui.activity.TabbedDepartureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService
{

    public static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * IntentService uses the given name for its worker thread.
     */
    public GcmIntentService(String name)
    {
        super(name);
    }

    /**
     * The system builds the service through this no-argument constructor.
     */
    public GcmIntentService()
    {
        super("GcmIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.i(TAG, "Received message" );

        StringBuilder msg = new StringBuilder();
        msg.append("Received push\n");
        // Collects every extra key and value into a single log message.
        for (String key : intent.getExtras().keySet())
            msg.append(String.format("key: %s - value: %s\n", key, intent.getExtras().get(key).toString()));


        String output = msg.toString();
        Log.i(TAG, output);

        // Once "extras" is present, the content-and-asset branch is never tried, even when the
        // JSON type matches neither case.
        if (intent.hasExtra("extras"))
        {
            try
            {

                // Malformed JSON is caught below, and the message is dropped after the stack trace
                // is printed.
                final JSONObject jsonObject = new JSONObject(intent.getStringExtra("extras"));
                if (jsonObject.has("type") && jsonObject.getString("type").equals("news_item"))
                {
                    // The "content" extra becomes the notification's title and ticker.
                    showNewsNotification(intent.getStringExtra("content"), jsonObject);
                }
                else if (jsonObject.has("type") && jsonObject.getString("type").equals("detour"))
                {
                    showDetourNotification(getApplicationContext(), intent);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        else if(intent.hasExtra("content") && intent.hasExtra("asset"))
        {
            showDisturbanceNotification(intent.getExtras());
        }
    }

    /**
     * Acts only when news_item_id is present. A value that cannot be read as a long throws a
     * JSONException, which is caught, so no notification is shown.
     */
    private void showNewsNotification(String content, JSONObject jsonObject)
    {
        if (jsonObject != null && jsonObject.has("news_item_id"))
        {
            try
            {
                // The stored notifications are cleared before the new notification is posted.
                clearGcmNotifications(jsonObject.getLong("news_item_id"));
                showNotification(content, jsonObject.getLong("news_item_id"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void clearGcmNotifications(final long id)
    {
        // Deletes every stored GCMNotification row, whatever id is passed in.
        EntityLoader<GCMNotification> notificationLoader = new EntityLoader<GCMNotification>(getApplicationContext(), GCMNotification.class);
        notificationLoader.deleteAll();

        // Passes no mutation queue to PushRegistration.
        PushRegistration.createEmptyNotificationMutation(getApplicationContext(), (MutationQueue) null);
    }

    protected void showNotification(final String content, final long id)
    {

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;

        // Resolves the configured detail activity class through ActivityFinder and stores the news
        // item id under both the model id and the local id keys.
        intent = new Intent(this , ActivityFinder.findActivityClass(this, TravelkitConfig.getInstance().getNotificationDetailActivityClass()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(GCMNotificationDetailActivity.MODEL_ID, id);
        intent.putExtra(GCMNotificationDetailActivity.MODEL_LOCAL_ID, id);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities of the detail screen, so Back from the opened notification
        // goes through them.
        stackBuilder.addParentStack(ActivityFinder.findActivityClass(this, TravelkitConfig.getInstance().getNotificationDetailActivityClass()));
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new news push
        // replaces the extras of the previous one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(DrawableIds.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(content)
                .setTicker(content);


        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The pattern waits 200 ms, vibrates 200 ms, pauses 200 ms and vibrates 200 ms again,
        // giving two short buzzes.
        notificationBuilder.setVibrate(new long[]{200, 200, 200, 200});


        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);

        // A fixed id means each news notification replaces the previous one.
        nm.notify(123451337, notificationBuilder.build());
    }


    /**
     * The title and text come from string resources rather than from the push. All push extras are
     * forwarded to the departure activity instead.
     */
    private void showDetourNotification(Context context, Intent intent) {
        String title = getString(StringResourceIds.push_departure_title);
        String line = getString(StringResourceIds.push_departure_message);

        Notification notification = new Notification(DrawableIds.ic_launcher, title, System.currentTimeMillis());

        Intent notificationIntent = new Intent();
        notificationIntent.setClass(getApplicationContext(), ActivityFinder.findActivityClass(this, ActivityFinder.findActivityClass(this,TabbedDepartureActivity.class)));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //pass all the extra data that is supplied in the intent
        notificationIntent.putExtras(intent.getExtras());
        //unique action so each notification gets its own pending intent
        notificationIntent.setAction("ACTION_SHOW_NOTIFICATION" + System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, title, line, contentIntent);
        // Removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The same id is used by showDisturbanceNotification, so a detour and a disturbance
        // notification overwrite each other.
        int notificationRef = 12341337;
        NotificationManager compatManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        compatManager.notify(notificationRef, notification);
    }

    private void showDisturbanceNotification(Bundle extras)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;

        // The intent carries only the EXTRAS_SEND_BY_INTENT flag, not the push extras; the text
        // reaches the user only through the notification body.
        intent = new Intent(this , ActivityFinder.findActivityClass(this, ActivityFinder.findActivityClass(this, TabbedDepartureActivity.class)));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRAS_SEND_BY_INTENT", true);

        // Request code 1 keeps this PendingIntent apart from one created with code 0 for the same
        // intent.
        PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(DrawableIds.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.ic_launcher))
                .setContentTitle(getApplicationContext().getResources().getString(StringResourceIds.disturbance_notification_title))
                .setAutoCancel(true)
                .setContentText(extras.getString("content"));


        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setVibrate(new long[]{200, 200, 200, 200});


        notificationBuilder.setContentIntent(pIntent);

        int notificationRef = 12341337;
        nm.notify(notificationRef, notificationBuilder.build());
    }


}
