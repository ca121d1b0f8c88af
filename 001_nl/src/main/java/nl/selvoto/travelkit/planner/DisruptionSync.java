/*
 * Queues a Disruption sync mutation for the current user and starts a sync, but only when that
 * user has disruption syncing enabled; otherwise the call does nothing.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;

import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.Disruption;
import nl.selvoto.travelkit.model.User;

public class DisruptionSync {

    public static void syncDisruptions(Context c) {
        User activeU = TravelKitApplication.getCurrentUser(c);

        if (activeU.isDisruptionSyncEnabled()) {
            SyncManager.createAndSaveMutation(c, activeU.getId(), 0, Disruption.class, false, null, null);

            SyncManager.startSync(c);
        }
    }
}
