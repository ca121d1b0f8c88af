/*
 * Dialog click handler for choosing among several walks. The which argument is the tapped item's
 * index into walks, and the walk at that index supplies the MODEL_ID and MODEL_LOCAL_ID extras of
 * the intent before it is started.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import me.nortavel.kit.activity.ModelActivity;

import nl.selvoto.travelkit.model.GreenWalk;

class WalkPickerClickListener
		implements DialogInterface.OnClickListener {
	final GreenStopMapFragment fragment;
	final Intent intent;
	final List walks;

	WalkPickerClickListener(GreenStopMapFragment greenStopMapFragment, Intent intent, List walks) {
		this.fragment = greenStopMapFragment;
		this.intent = intent;
		this.walks = walks;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The same intent object is filled on each click, so a later tap overwrites the extras set
		// by an earlier one.
		this.intent.putExtra(ModelActivity.MODEL_ID, ((GreenWalk)this.walks.get(which)).getId());
		this.intent.putExtra(ModelActivity.MODEL_LOCAL_ID, ((GreenWalk)this.walks.get(which)).getLocalId());

		this.fragment.startActivity(this.intent);
	}
}
