/*
 * Creates and stores sync mutations for a favourite line stop, and supplies date helpers for them.
 * createFavoriteLoader stores a PassingTime mutation for one line, stop and day, wraps it in a
 * StopMutationLoader and starts a sync. createLinePositionMutation stores a LinePosition mutation,
 * optionally tied to a parent mutation, without starting a sync. setFavorite persists the flag
 * change on the given LineStop.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.model.LinePosition;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PassingTime;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteHelper {

	public static final String TAG = FavoriteHelper.class.getSimpleName();
	
	/**
	 * The params are lineId, pointId and date. The date is formatted as yyyy-MM-dd in the default
	 * time zone, so a call at 23:30 on the 4th with today false yields the 5th. A JSONException is
	 * rethrown unchecked, so nothing is stored or synced.
	 */
	public static MutationLoader createFavoriteLoader(FragmentActivity activity, LineStop favorite, boolean today) {
		try {
			EntityLoader<Mutation> mutationLoader = new EntityLoader<Mutation>(activity, Mutation.class);
			JSONObject params = new JSONObject();
			params.accumulate("lineId", favorite.getLine().getId());
			params.accumulate("pointId", favorite.getPoint().getId());
			String date;
			
			if(today)
				date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
			else
				date = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow());
			
			params.accumulate("date", date);
			
			Mutation mutation = new Mutation(0, PassingTime.class, 0, 0, Calendar.getInstance(), false, params, null);
			
			mutationLoader.insert(mutation);
			StopMutationLoader loader = new StopMutationLoader(activity, mutation);
			
			SyncManager.startSync(activity);
			
			return loader;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds exactly 86,400,000 ms to now, so the time of day is kept rather than reset to midnight.
	 */
	public static Date tomorrow() 
	  {
	      long ms = Calendar.getInstance().getTime().getTime();
	      ms += 24*60*60*1000;
	      Date tomorrow = new Date();
	      tomorrow.setTime(ms);
	      return tomorrow;
	  }
	
	public static Calendar twoDaysFromNow() {
		Calendar now = Calendar.getInstance();
		// 2 × 86,400,000 = 172,800,000 ms, which still fits in an int before it is added to the
		// long.
		now.setTimeInMillis(now.getTimeInMillis() + 2 * 24 * 60 * 60 * 1000);
		return now;
	}
	
	public static Calendar startOfTwoDaysFromNow() {
		Calendar now = twoDaysFromNow();
		// Sets the hour of day, minute, second and millisecond to 0.
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// The six-argument set leaves milliseconds unchanged, so they are cleared here. For
		// example, 15:30:12.345 on the 10th becomes 00:00:00.000 on the 12th.
		now.set(Calendar.MILLISECOND, 0);
		return now;
	}
	
	public static void setFavorite(Context context, LineStop lineStop, Boolean favorite) {
		// Changes the caller's object before persisting it through update.
		lineStop.setFavorite(favorite);
		EntityLoader<LineStop> lineStopLoader = new EntityLoader<LineStop>(context, LineStop.class);
		lineStopLoader.update(lineStop);
	}

	public static Mutation createLinePositionMutation(Context context, LineStop lineStop, Mutation unfavoriteMutation) {
		Mutation mutation = null;
		JSONObject params = new JSONObject();
		
		try {
			params.put("line", lineStop.getLine().getCode());
		} catch (JSONException e) {
			e.printStackTrace();
			// A null line stop or line, or a JSON failure, returns null and stores nothing.
			return mutation;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return mutation;
		}
		
		// The timestamp uses a GMT calendar, unlike the default-zone calendar used in
		// createFavoriteLoader.
		mutation = new Mutation(0, LinePosition.class, 0, 0, Calendar.getInstance(TimeZone.getTimeZone("GMT")), false, params, null);
		if (unfavoriteMutation != null) {
			mutation.setParentCascadeMutation(unfavoriteMutation);
		}
		EntityLoader<Mutation> mutationLoader = new EntityLoader<Mutation>(context, Mutation.class);
		mutationLoader.insert(mutation);
		
		return mutation;
	}
	
}
