/*
 * Loads a green walk and its stops by the model id, shows the walk's details, and lets the user
 * plan a trip from or to one of its stops. setupData fills walk and stops, setupView draws the
 * details and wires the button, onClick lists the choices in a dialog, and onLocationChosen stores
 * the picked place and opens the planner with it.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.GreenStopLoader;

/**
 * A green walk (its id in the model id): title, region and length, and a button that plans a trip
 * from or to one of its stops.
 */
public class GreenWalkDetailActivity extends BaseModelActivity implements View.OnClickListener {

    GreenWalk walk;
    /**
     * Starts empty, so a walk that is not found gives a dialog with no entries rather than a null
     * list.
     */
    List<GreenStop> stops = new ArrayList<GreenStop>();

    @Override
    protected void setupData() {
        super.setupData();
        // The include loads the walk's stop links together with their stops, which stopsOfWalk
        // then reads.
        walk = new EntityLoader<GreenWalk>(getApplicationContext(), GreenWalk.class).include("mGreenWalkGreenStops(mGreenStop)").findById(getModelId());
        if (walk != null) {
            stops = GreenStopLoader.stopsOfWalk(walk);
        }
    }

    @Override
    protected void setupView() {
        setContentView(Layout.green_walk_detail);
        if (walk != null) {
            setTitle(walk.getTitle());
            ((TextView) findViewById(android.R.id.title)).setText(walk.getTitle());
            ((TextView) findViewById(android.R.id.text1)).setText(walk.getRegion());
            ((TextView) findViewById(android.R.id.text2)).setText(String.valueOf(walk.getLength()));
        }
        findViewById(android.R.id.button1).setOnClickListener(this);
    }

    /**
     * Asks which stop to plan from or to: two entries a stop, "from" then "to".
     */
    @Override
    public void onClick(View view) {
        // Entry 2*i plans from stop i and entry 2*i+1 plans to it, so with three stops entry 3 is
        // "to" the second stop.
        CharSequence[] items = new CharSequence[stops.size() * 2];
        for (int i = 0; i < stops.size(); i++) {
            items[2 * i] = getString(StringResourceIds.plan_from_, stops.get(i).getTitle());
            items[2 * i + 1] = getString(StringResourceIds.plan_to_, stops.get(i).getTitle());
        }
        new AlertDialog.Builder(this).setTitle(StringResourceIds.which_stop)
                .setItems(items, new GreenWalkLocationPickerListener(this)).show();
    }

    /**
     * Stores the stop and opens the planner with it as departure (type 1) or arrival (type 2).
     */
    void onLocationChosen(TravelLocation location, int type) {
        // Saved first so the location has the id that goes into the extras below.
        new EntityLoader<TravelLocation>(getApplicationContext(), TravelLocation.class).save(location);
        Intent intent = new Intent(getApplicationContext(), ActivityFinder.findActivityClass(getApplicationContext(), PlannerRequestNewActivity.class));
        intent.putExtra(LocationChooseActivity.EXTRA_LOCATION_ID, location.getId());
        intent.putExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, type);
        // CLEAR_TOP closes any screens above a planner already in the task, and finish drops this
        // screen, so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.SLIDE_HORIZONTAL;
    }
}
