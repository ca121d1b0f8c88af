/*
 * Click handler for one row of the walk list: it opens GreenWalkDetailActivity for the walk at the
 * stored position, passing that walk's id and local id as the MODEL_ID and MODEL_LOCAL_ID extras.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.content.Intent;
import android.view.View;

import me.nortavel.kit.activity.ModelActivity;

import nl.selvoto.travelkit.ui.activity.GreenWalkDetailActivity;

class GreenWalkClickListener implements View.OnClickListener
{
	final GreenWalkAdapter adapter;
	final int position;

	GreenWalkClickListener(GreenWalkAdapter greenWalkAdapter, int position)
	{
		this.adapter = greenWalkAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.fragment.getModelActivity(), GreenWalkDetailActivity.class);
		// The walk is looked up when the click happens, so the position indexes whatever list the
		// fragment holds at that moment.
		intent.putExtra(ModelActivity.MODEL_ID, adapter.fragment.walks.get(position).getId());
		intent.putExtra(ModelActivity.MODEL_LOCAL_ID, adapter.fragment.walks.get(position).getLocalId());

		this.adapter.fragment.startActivity(intent);
	}
}
