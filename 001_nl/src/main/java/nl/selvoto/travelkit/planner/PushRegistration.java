package nl.selvoto.travelkit.planner;

import android.content.Context;

import com.android.volley.toolbox.Volley;

import java.util.Calendar;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.GCMNotification;
import nl.selvoto.travelkit.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistration {
	
	/** Creates a mutation on the GCM Endpoint which tells the server if this user has notifications on/off 
	 * If param 'withId' is true, the notification id is added to the mutation; otherwise, just a skeleton
	 * mutation is created. A sync is started afterwards.
	 *   * */
	public static Mutation createNotificationMutation(Context context, MutationQueue queue, boolean withId, long notificationid){
		
		EntityLoader<Mutation> mutationLoader = new EntityLoader<Mutation>(context, Mutation.class);
		
		JSONObject extr = new JSONObject();

        if (withId) {
            try {
                extr.put("notificationId", notificationid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		Mutation m = new Mutation(TravelKitApplication.getCurrentUser(context).getId(), GCMNotification.class, 0, 0, Calendar.getInstance(), false, extr, null);

		
		mutationLoader.insert(m);
		
		if ( queue != null ) queue.enqueue(m);
		
		SyncManager.startSync(context);
		
		return m;
	}

	public static Mutation createEmptyNotificationMutation(Context context, MutationQueue queue) {

		EntityLoader<Mutation> mutationLoader = new EntityLoader<Mutation>(context, Mutation.class);

		JSONObject extr = null;

		Mutation m = new Mutation(TravelKitApplication.getCurrentUser(context).getId(), GCMNotification.class, 0, 0, Calendar.getInstance(), false, extr, null);


		mutationLoader.insert(m);

		if ( queue != null ) queue.enqueue(m);

		SyncManager.startSync(context);

		return m;
	}

	/** Checks whether a gcm token and a gcm server id have been saved for this user.
	 *  If either is missing, the registration is started.
	 *  */
	public static void registerPushIfNeeded(Context context) {
		
		com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);

		User user = TravelKitApplication.getCurrentUser(context);

		if ( user.getGcmToken() == null || user.getGcmServerId() == 0 ) {
			
			// gcmToken or gcmServerId is missing, so one should acquire those
			startRegistration(gcm, context);	
		}
	}
	
	public static void startRegistration(com.google.android.gms.gcm.GoogleCloudMessaging gcm, Context context) {
		
		// The GCM registration is done in the background
		PushRegisterTask googlePushRegistration = new PushRegisterTask(gcm, context);
		googlePushRegistration.execute();
	}
	
	
	/** Creates a Volley POST request with JSON data which tells the server this GCM ID
	 * exists. */
	public static void sendDeviceToken(String deviceToken, Context context) {
		com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(context);
		
		JSONObject params = new JSONObject();
		JSONObject user = new JSONObject();
		
		try {
			user.put("device_token", deviceToken);
			user.put("notification_config_name", TravelkitConfig.getInstance().getGcmAppId());
			params.put("user", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		requestQueue.add(new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, "http://push.example/users", params, new PushRegisterListener(context), null));
	}
	
	/** Saves the GCM token which is returned by the Google Play server */
	public static void saveDeviceToken(Context context, String token) {
		User user = TravelKitApplication.getCurrentUser(context);
		user.setGcmToken(token);
		
		user.setGcmTokenUpdated(true);
		
		EntityLoader<User> userLoader = new EntityLoader<User>(context, User.class);
		userLoader.update(user);
	}
}
