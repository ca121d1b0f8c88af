/*
 * Handles the push server's reply to a device registration by reading the server user id and
 * notification config id from its "user" object. It stores both on the current user, updates that
 * user's database row and notifies observers of the User table.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;

import me.nortavel.kit.util.ContentNotifier;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

import org.json.JSONException;
import org.json.JSONObject;

final class PushRegisterListener implements com.android.volley.Response.Listener<JSONObject> {

	final Context context; 

	
	PushRegisterListener(Context context) {
		super();
		this.context = context;
		
	}

	@Override
	public void onResponse(JSONObject response) {
		// Without a context nothing can be loaded or stored, so the reply is ignored.
		if ( context != null ) {
			try {
				JSONObject jUser = response.getJSONObject("user");
				
				long user_id = jUser.getLong("id");
				long notification_config_id = jUser.getLong("notification_config_id");
				
				User user = TravelKitApplication.getCurrentUser(context);
				user.setServerUserId(user_id);
				user.setNotificationConfigId(notification_config_id);
				
				// update DB record
				EntityLoader<User> userLoader = new EntityLoader<User>(context, User.class);
				userLoader.update(user);

				// notify observers of the User table
				ContentNotifier.notifyTableChanged(context, User.class);
				
			} catch (JSONException e) {
				// A missing or non-numeric field lands here before any setter runs, so the stored
				// user stays unchanged.
				e.printStackTrace();
			}
		}
	}
}
