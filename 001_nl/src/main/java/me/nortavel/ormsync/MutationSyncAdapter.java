/*
 * Works through the queue of stored mutations one at a time, sending each through a handler built
 * by its entity class and recording the outcome. onPerformSync gets a mutation from
 * findNextMutation and has a MutationController resolve parent ids. The handler then downloads and
 * applies the result, and the controller finishes the record before the next mutation is read.
 * Database steps run inside transactions on the loader's provider client, while the handler's
 * download and apply run outside them. The loop stops after the requested number of iterations,
 * when nothing is due, or after the first counted I/O error.
 */
package me.nortavel.ormsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.exception.TableExistsException;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;
import me.nortavel.ormsync.rest.MutationController;

public class MutationSyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Reassigned at the start of every onPerformSync; findNextMutation and the controller calls
	 * read it, so it must be set before any of them run.
	 */
	private EntityLoader<Mutation> mutationLoader;

	public MutationSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		mutationLoader = new EntityLoader<Mutation>(getContext(), Mutation.class, null, true);
		mutationLoader.excludeField("mGrandParentCascadeMutation");
		// A second loader, built without the extra arguments, supplies the client that the handler
		// applies results through, separate from transClient.
		ProviderClient client = new EntityLoader<Mutation>(getContext(),
				Mutation.class).getProviderClient();
		ProviderClient transClient = mutationLoader.getProviderClient();
		transClient.beginTransaction();
		MutationAggregation mutation = findNextMutation();
		transClient.endTransaction();
		// -1 means no limit. OrmSyncService.performSync passes an empty Bundle, so its runs go on
		// until nothing is due or an I/O error is counted.
		int iterationsTodo = -1;
		if (extras.containsKey("iterations_to_do")) {
			iterationsTodo = extras.getInt("iterations_to_do");
		}
		// Marks the start of the current run of fast iterations, which the throttle at the end of
		// the loop measures.
		long idleSince = System.currentTimeMillis();
		for (int i = 0; (i < iterationsTodo || iterationsTodo == -1)
				&& mutation != null
				&& syncResult.stats.numIoExceptions == 0; i++) {
			long timeStamp = System.currentTimeMillis();
			transClient.beginTransaction();
			MutationController controller = new MutationController(mutation);
			controller.resolveParentIds(getContext().getContentResolver(),
					mutationLoader);
			transClient.endTransaction();

			BaseSyncHandler handler = createRequest(mutation);
			System.gc();
			handler.download();
			System.gc();
			handler.applyMutation(client);
			// Stays empty when the handler reports no error, so finish always receives a non-null
			// message.
			String error = "";
			if (handler.getError() != null) {
				error += handler.getError().getMessage();
			}
			
			transClient.beginTransaction();
			controller.finish(getContext().getContentResolver(), mutationLoader,
					handler.getResultCode(), handler.getState(), handler.getErrorType(),
					handler.getResultBody(), error);
			// The next mutation is read inside the same transaction that finished this one, so the
			// query sees the updated record.
			mutation = findNextMutation();
			transClient.endTransaction();
			handler.flushNotifications();
			controller.flushNotifications();

			// Only state 4 together with error type 2 is counted. A nonzero numIoExceptions ends
			// the loop and makes OrmSyncService back off.
			if (handler.getState() == 4
					&& handler.getErrorType() != 4) {

				if (handler.getErrorType() == 2) {
					syncResult.stats.numIoExceptions++;
				} else if (handler.getErrorType() == 3) {
				} else if (handler.getErrorType() == 1) {
				} else if (handler.getErrorType() == 5) {

				}
			}
			// Throttle example: with iterations of 800 ms each, the ninth ends 7200 ms after
			// idleSince, which is over 7000, so the loop sleeps one second and restarts the
			// window. An iteration of a second or more also restarts it.
			if (System.currentTimeMillis() - timeStamp < 1000) { // iteration
																	// shorter
																	// than one
																	// second
				if (System.currentTimeMillis() - idleSince > 7000) { // more
																		// than
																		// 7
																		// seconds
																		// of
																		// fast
																		// iterations
																		// - not
																		// sleeping!
					Logger.debug("OrmSyncAdapter",
									"there were only fast requests the last seven seconds: pausing for one second to allow the ui to catch up.");
					SystemClock.sleep(1000);
					idleSince = System.currentTimeMillis();
				}
			} else
				idleSince = System.currentTimeMillis();
			System.gc();
		}
		Logger.debug("OrmSyncAdapter", "Sync ended for    " + authority);

	}

	/**
	 * Returns the earliest due mutation by trying three queries in turn: first those with retry
	 * false, then those with http_method other than 1, then those with http_method 1. Each query
	 * binds null for ended_at and the current GMT time for execute_after, orders by execute_after
	 * then _id, and wraps the first row in a MutationAggregation. A null return means nothing is
	 * due.
	 */
	private MutationAggregation findNextMutation() {
		MutationAggregation aggregation = null;
		List<Mutation> list = mutationLoader
				.query(
						"ended_at = ? AND execute_after < ? AND retry = ?", null,
						Calendar.getInstance(TimeZone.getTimeZone("GMT")),
						false).orderBy("execute_after, _id ASC").list();
		if (list.size() > 0) {
			aggregation = new MutationAggregation(mutationLoader, list.get(0));
		} else {
			list = mutationLoader
					.query(
							"ended_at = ? AND http_method != ? AND execute_after < ?",
							null, Integer.valueOf(1), Calendar
									.getInstance(TimeZone.getTimeZone("GMT")))
					.orderBy("execute_after, _id ASC").list();
			if (list.size() > 0) {
				aggregation = new MutationAggregation(mutationLoader, list.get(0));
			}
			else {
				list = mutationLoader
				.query(
						"ended_at = ? AND http_method = ? AND execute_after < ?",
						null, Integer.valueOf(1), Calendar
								.getInstance(TimeZone.getTimeZone("GMT")))
				.orderBy("execute_after, _id ASC").list();
				if (list.size() > 0) {
					Mutation mutation = list.get(0);
					aggregation = new MutationAggregation(mutationLoader, mutation);
				}
			}
		}
		return aggregation;
	}

	/**
	 * Builds the handler by creating an instance of the first mutation's entity class through its
	 * no-argument constructor, made accessible so a private one works, and asking that instance
	 * for the request. Every reflection failure is rethrown as TableExistsException carrying the
	 * class's MetaTable and the cause.
	 */
	private BaseSyncHandler createRequest(MutationAggregation mutation) {
		SyncedModel model;
		try {
			Constructor<? extends SyncedModel> c = mutation.getFirstMutation()
					.getEntityClass().getDeclaredConstructor();
			c.setAccessible(true);
			model = c.newInstance();

		} catch (IllegalArgumentException ex) {
			throw new TableExistsException(
					MetaTable.forClass(mutation.getFirstMutation()
							.getEntityClass()),
					"use constructor in order to call method generateRestclient",
					ex);
		} catch (SecurityException ex) {
			throw new TableExistsException(
					MetaTable.forClass(mutation.getFirstMutation()
							.getEntityClass()),
					"use constructor in order to call method generateRestclient",
					ex);
		} catch (InstantiationException ex) {
			throw new TableExistsException(
					MetaTable.forClass(mutation.getFirstMutation()
							.getEntityClass()),
					"use constructor in order to call method generateRestclient",
					ex);
		} catch (IllegalAccessException ex) {
			throw new TableExistsException(
					MetaTable.forClass(mutation.getFirstMutation()
							.getEntityClass()),
					"use constructor in order to call method generateRestclient",
					ex);
		} catch (InvocationTargetException ex) {
			throw new TableExistsException(
					MetaTable.forClass(mutation.getFirstMutation()
							.getEntityClass()),
					"use constructor in order to call method generateRestclient",
					ex);
		} catch (NoSuchMethodException ex) {
			throw new TableExistsException(
					MetaTable.forClass(mutation.getFirstMutation()
							.getEntityClass()),
					"use constructor in order to call method generateRestclient",
					ex);
		}
		return model.createRequest(getContext(), mutation);
	}

}
