package nl.selvoto.travelkit.planner;

import android.content.Context;

import java.util.Calendar;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GoAbout authorization: the links of the API (whose sync cascades into a client token), the
 * stored access token, and the exchange of a login's authorization code for a logged-in token.
 */
public class GoAboutAuth {

	/**
	 * Queues a sync of the GoAbout links. Their sync then requests a client access token.
	 */
	public static void requestLinks(Context context) {
		Mutation mutation = new Mutation(0, GoAboutLinks.class, 0, 0, Calendar.getInstance(), false, null, null);
		mutation.setCascade(true);
		new EntityLoader<Mutation>(context, Mutation.class).insert(mutation);
		SyncManager.startSync(context);
	}

	/**
	 * The newest stored access token, or null when there is none.
	 */
	public static GoAboutAccessToken loadAccessToken(Context context) {
		return new EntityLoader<GoAboutAccessToken>(context, GoAboutAccessToken.class).orderBy("_id DESC").first();
	}

	/**
	 * Requests the links (and so a new token) when no access token is stored.
	 */
	public static void ensureAuthorized(Context context) {
		if (loadAccessToken(context) == null) {
			requestLinks(context);
		}
	}

	/**
	 * Stores and starts a token mutation that trades the authorization code of a login for an
	 * access token; the links sync marks the resulting token as logged in.
	 */
	public static Mutation requestAccessToken(Context context, String code, String redirectUri) {
		JSONObject values = new JSONObject();
		try {
			values.put("grant_type", "authorization_code");
			values.put("code", code);
			values.put("redirect_uri", redirectUri);
			values.put("client_id", TravelkitConfig.getInstance().getGoAboutClientId());
			values.put("client_secret", TravelkitConfig.getInstance().getGoAboutClientSecret());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		Mutation mutation = SyncManager.createAndSaveMutation(context, 0, 0, GoAboutAccessToken.class, false, values, null);
		SyncManager.startSync(context);
		return mutation;
	}
}
