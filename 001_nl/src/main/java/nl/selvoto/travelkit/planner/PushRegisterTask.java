/*
 * Runs push registration off the main thread. It gets a registration token from Google Cloud
 * Messaging for the configured sender id, posts the token to the push server and saves it on the
 * current user. The result is an empty string on success, or the logged error message when
 * registration throws an IOException.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;

import java.io.IOException;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.data.TravelkitConfig;

final class PushRegisterTask extends BackgroundTask {
	
	final com.google.android.gms.gcm.GoogleCloudMessaging gcm;
	final Context context;
	
	PushRegisterTask(com.google.android.gms.gcm.GoogleCloudMessaging gcm, Context context) {
		super();
		this.gcm = gcm;
		this.context = context;
	}

	@Override
	public Object doInBackground() {
		String msg = "";
		
		try {
			com.google.android.gms.gcm.GoogleCloudMessaging gcmServer = gcm;
			// When no client was passed in, the shared instance for this context is used.
			if ( gcm == null ) gcmServer = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
			
			String token = gcmServer.register(TravelkitConfig.getInstance().getGcmSenderId());
			PushRegistration.sendDeviceToken(token, context);
			PushRegistration.saveDeviceToken(context, token);
					
		} catch (IOException e) {
			msg = "Error :" + e.getMessage();
			Logger.warn(PushRegistration.class.getSimpleName(), msg);
		}
		
		return msg;
	}

	@Override
	protected void onPostExecute(Object result) {
	}

}
