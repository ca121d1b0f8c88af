/*
 * Builds the Intents that open trip planning screens, and creates sync mutations for planner work.
 * Target activity classes are looked up through ActivityFinder. Each intent carries ids as extras
 * under fixed string keys, which the receiving activity must read exactly as written.
 * startMutation and createPlannerRequestMutation store new mutations, and tripLegIntent also
 * creates a directions mutation as a side effect.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.ui.activity.TripChooseActivity;
import nl.selvoto.travelkit.ui.activity.TripModalityChooseActivity;
import nl.selvoto.travelkit.ui.activity.TripDetailActivity;
import nl.selvoto.travelkit.ui.activity.TripLegDetailActivity;

import org.json.JSONObject;

public class TravelIntents {

	/**
	 * Convenience form that stores a mutation with null params.
	 */
	public static void startMutation(Class modelClass, Context context, MutationQueue mutationQueue) {
		startMutation(modelClass, context, mutationQueue, null);
	}

	/**
	 * The mutation is inserted into storage first, then handed to the optional queue, then sync is
	 * started. A null queue just skips the enqueue step.
	 */
	public static void startMutation(Class modelClass, Context context, MutationQueue mutationQueue, JSONObject params) {
		EntityLoader<Mutation> mutationLoader = new EntityLoader<Mutation>(context, Mutation.class);
		Mutation mutation = new Mutation(0, modelClass, 0, 0, Calendar.getInstance(), false, params, null);
		mutationLoader.insert(mutation);
		if (mutationQueue != null) { mutationQueue.enqueue(mutation); }
		SyncManager.startSync(context);
	}
	
	/**
	 * Intent for TripChooseActivity
	 */
	public static Intent chooseTripIntent(Context context, Mutation mutation) {
		// Passes the mutation id, plus the server and local planner request ids taken from the
		// mutation's object ids.
		Intent intent = new Intent(context, ActivityFinder.findActivityClass(context, TripChooseActivity.class));
		intent.putExtra("nl.selvoto.veolia.MUTATION_ID", mutation.getId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID", mutation.getOObjectId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID", mutation.getLocalOObjectId());
		return intent;
	}
	
	public static Intent accountTripIntent(Context context, Mutation mutation) {
		
		String accountName = TravelKitApplication.getApiKey();

		// The string-first equals calls mean a null API key falls through to TripDetailActivity.
		Intent intent;
		
		// Only these two account names open TripModalityChooseActivity, and every other account opens
		// TripDetailActivity.
		if ("20120704-Northwind".equals(accountName) || "20121119-Lakeside".equals(accountName)) {
			intent = new Intent(context, ActivityFinder.findActivityClass(context, TripModalityChooseActivity.class));
    	}
    	else {
			intent = new Intent(context, ActivityFinder.findActivityClass(context, TripDetailActivity.class));
		}
    	
		// These are the same three extras as chooseTripIntent, whichever activity is chosen.
		intent.putExtra("nl.selvoto.veolia.MUTATION_ID", mutation.getId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID", mutation.getOObjectId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID", mutation.getLocalOObjectId());

		return intent;
	}
	
	/**
	 * Intent for showing the given trip
	 */
	public static Intent tripIntent(Context context, Trip trip) {
		Intent intent;
		String accountName = TravelKitApplication.getApiKey();
		
		// Here only the first account name selects TripModalityChooseActivity.
		if (accountName.equals("20120704-Northwind")) {
			intent = new Intent(context, ActivityFinder.findActivityClass(context, TripModalityChooseActivity.class));
    	}
    	else {
    		intent = new Intent(context, ActivityFinder.findActivityClass(context, TripDetailActivity.class));
    	}
		
		// The ids come from the trip and its planner request; unlike the mutation-based intents,
		// no mutation id is passed.
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID", trip.getPlannerRequest().getId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID", trip.getPlannerRequest().getLocalId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_TRIP_ID", trip.getId());
		intent.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_TRIP_LOCAL_ID", trip.getLocalId());

		return intent;
	}
	
	public static Intent tripLegIntent(Context context, TripLeg leg, boolean saveOption, boolean smallSummary) {
		// A directions mutation is created for the leg each time this intent is built, and its id
		// travels as an extra.
		Mutation mutation = DirectionsHelper.createDirectionsMutation(leg, DirectionsHelper.toGoogleMode(leg), context);

		Intent intent = new Intent(context, ActivityFinder.findActivityClass(context, TripLegDetailActivity.class));
		intent.putExtra(ModelActivity.MODEL_ID, leg.getId());
		intent.putExtra(ModelActivity.MODEL_LOCAL_ID, leg.getLocalId());
		intent.putExtra("nl.selvoto.veolia.EXTRA_MUTATION_ID", mutation.getId());
		// These extras mix two key prefixes, and the reading side must use these exact keys.
		intent.putExtra("nl.selvoto.travelkit.EXTRA_SAVE_OPTION", saveOption);
		intent.putExtra("nl.selvoto.travelkit.EXTRA_SMALL_SUMMARY", smallSummary);

		return intent;
	}
	
	public static Mutation createPlannerRequestMutation(Context context, PlannerRequest request) {
		EntityLoader<PlannerRequest> plannerRequestLoader = new EntityLoader<PlannerRequest>(context, PlannerRequest.class);
		// Delegates to SyncManager with a PlannerRequest loader and returns the mutation that
		// SyncManager creates.
		return SyncManager.createMutation(context, plannerRequestLoader, 0, null, request, false);
	}
	
}
