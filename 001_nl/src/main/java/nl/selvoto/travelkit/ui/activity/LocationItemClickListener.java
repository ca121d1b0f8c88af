package nl.selvoto.travelkit.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import nl.selvoto.travelkit.model.TravelLocation;

class LocationItemClickListener implements AdapterView.OnItemClickListener {

    final NearbyLocationsCallback owner;

    LocationItemClickListener(NearbyLocationsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TravelLocation result = ((TravelLocation) adapterView.getAdapter().getItem(position));
        // A type 9 item whose lat and lon are both 0 has its details fetched first. Every other item
        // is selected directly.
        if (result.getType() == 9 &&
                result.getLat() == 0 && result.getLon() == 0) {
            owner.activity.getLocationDetails(result);
        } else {
            owner.activity.selectLocation(result);
        }
    }
}
