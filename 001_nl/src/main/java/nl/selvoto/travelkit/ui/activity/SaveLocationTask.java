/*
 * Resolves a chosen TravelLocation to a stored row off the UI thread, then hands it back to
 * whatever started the location chooser. findOrSaveLocation looks for a matching row and saves the
 * given location when none exists. deliverResult, on the UI thread, writes the row id and a
 * current-location flag into the activity's intent, sets RESULT_OK and finishes the activity.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;
import nl.selvoto.travelkit.model.TravelLocation;

class SaveLocationTask extends AsyncTask<Void, Void, TravelLocation> {
    final LocationChooseActivity activity;
    final TravelLocation location;
    
    SaveLocationTask(LocationChooseActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }
    
    @Override
    protected TravelLocation doInBackground(Void... params) {
        return findOrSaveLocation(params);
    }
    
    @Override
    protected void onPostExecute(TravelLocation result) {
       deliverResult(result);
    }
    
    protected TravelLocation findOrSaveLocation(Void... params) {
        final EntityLoader<TravelLocation> loader = new EntityLoader<TravelLocation>(this.activity, TravelLocation.class);
        TravelLocation result = null;
        // Type 9 locations match on title, subtitle and type only, ignoring coordinates. Every
        // other type matches on title, subtitle, latitude and longitude.
        if (this.location.getType() == 9) {
            result = loader.where("title = ?", new Object[] { this.location.getDisplayTitle() })
                    .and("sub_title = ?", this.location.getSubtitle())
                    .and("type = ?", this.location.getType()).first();
            // This runs on the background thread and writes to the same intent that deliverResult
            // later returns as the result.
            this.activity.getIntent().putExtra(LocationChooseActivity.EXTRA_NAME, this.location.getName());
            
        } else {
            result = loader.where("title = ?", new Object[] { this.location.getDisplayTitle() })
                    .and("sub_title = ?", this.location.getSubtitle())
                    .and("lat = ?", this.location.getLat())
                    .and("lon = ?", this.location.getLon()).first();
        }
        
        // On a miss, the passed-in location object is saved and returned, so deliverResult reads
        // the id from that object.
        if (result == null) {
            // Not stored yet, so save this location
            result = location;
            loader.save(location);
        }
        
        return result;
    }
    
    protected void deliverResult(TravelLocation result) {
        super.onPostExecute(result);
        
        // EXTRA_CURRENT_LOCATION is only added when true, so otherwise the intent keeps whatever
        // value it already had.
        if (result.isCurrentLocation()) {
            this.activity.getIntent().putExtra(LocationChooseActivity.EXTRA_CURRENT_LOCATION, true);
        }
        
        this.activity.getIntent().putExtra(LocationChooseActivity.EXTRA_LOCATION_ID, result.getId());
        this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
        this.activity.finish();
    }
}
