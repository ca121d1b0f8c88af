/*
 * Turns a choice in a dialog list into a TravelLocation built from one of the activity's stops,
 * using its title, region and coordinates. It passes that location to onLocationChosen with a
 * second argument of 1 or 2.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

import nl.selvoto.travelkit.model.TravelLocation;

class GreenWalkLocationPickerListener implements DialogInterface.OnClickListener {
    final GreenWalkDetailActivity activity;
    
    GreenWalkLocationPickerListener(GreenWalkDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int index = 0;
        // Each stop takes two dialog positions in a row, the first passing 1 and the second
        // passing 2. For example, which = 3 matches at stop 1's second slot, so onLocationChosen
        // gets stop 1 with 2. A which at or beyond twice the stop count matches nothing.
        for (int listIndex = 0; listIndex < this.activity.stops.size(); listIndex++) {
            if (index == which) {
                this.activity.onLocationChosen(new TravelLocation(this.activity.stops.get(listIndex).getTitle(),
                        this.activity.stops.get(listIndex).getRegion(), new LatLng(
                                this.activity.stops.get(listIndex).getLatitude(), this.activity.stops.get(listIndex)
                                        .getLongitude()), null), 1);
            }
            index++;
            if (index == which) {
                this.activity.onLocationChosen(new TravelLocation(this.activity.stops.get(listIndex).getTitle(),
                        this.activity.stops.get(listIndex).getRegion(), new LatLng(
                                this.activity.stops.get(listIndex).getLatitude(), this.activity.stops.get(listIndex)
                                        .getLongitude()), null), 2);
            }
            index++;
        }
    }
}
