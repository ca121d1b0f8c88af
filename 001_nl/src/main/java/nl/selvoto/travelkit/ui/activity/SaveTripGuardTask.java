/*
 * A background model task that turns geofencing off for every stored trip that has it on, then
 * saves the activity's current trip. The current trip is written last, so its own geofence flag
 * overrides the bulk reset.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.Iterator;
import java.util.List;

import me.nortavel.kit.model.ModelTask;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.Trip;

class SaveTripGuardTask extends ModelTask {
    final TripDetailActivity activity;

    SaveTripGuardTask(TripDetailActivity tripDetailActivity) {
        this.activity = tripDetailActivity;
    }

    @Override
    public Object perform() {
        EntityLoader entityLoader = new EntityLoader(this.activity.getApplicationContext(), Trip.class);
        // Only trips whose stored flag is true are loaded, so trips already off are not rewritten.
        List trips = entityLoader.where("mGeofenceEnabled = ?", new Object[]{Boolean.valueOf(true)}).list();
        Iterator it = trips.iterator();
        while (it.hasNext()) {
            ((Trip) it.next()).setGeofenceEnabled(false);
        }
        entityLoader.updateAll(trips);
        entityLoader.update(this.activity.trip);
        return null;
    }
}
