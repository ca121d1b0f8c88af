package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Keeps a location the planner used as a recent one (type 10), which the location searches offer
 * first; a recent location of the same title and position is not stored twice.
 */
class SaveRecentLocationTask extends AsyncTask<Void, Void, Void> {

    final PlannerRequestNewActivity activity;
    final TravelLocation location;

    SaveRecentLocationTask(PlannerRequestNewActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EntityLoader<TravelLocation> loader = new EntityLoader<TravelLocation>(activity.getApplicationContext(), TravelLocation.class);
        TravelLocation recent = loader.where("type = 10", new Object[0])
                .and("title = ?", location.getDisplayTitle())
                .and("lat = ?", location.getLat())
                .and("lon = ?", location.getLon()).first();
        if (recent == null) {
            recent = new TravelLocation(location.getDisplayTitle(), location.getSubtitle(), new LatLng(location.getLat(), location.getLon()), null);
            recent.setType(10);
            recent.setHref(location.getHref());
        }
        recent.setTimesUsed(recent.getTimesUsed() + 1);
        loader.save(recent);
        return null;
    }
}
