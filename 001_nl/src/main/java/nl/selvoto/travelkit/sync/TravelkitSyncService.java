/*
 * Hooks into the OrmSyncService base class with an empty preparation step, and returns a new empty
 * list for both pending and retry records on every call.
 */
package nl.selvoto.travelkit.sync;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormsync.OrmSyncService;
import me.nortavel.ormsync.model.ServerRecord;

public class TravelkitSyncService extends OrmSyncService {

    @Override
    protected void prepareSync() {

    }

    @Override
    protected List<ServerRecord> getPendingModels() {
        return new ArrayList<ServerRecord>();
    }

    @Override
    protected List<ServerRecord> getRetryModels() {
        return new ArrayList<ServerRecord>();
    }
}
