package nl.selvoto.travelkit.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.planner.GreenStopLoader;
import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;

/**
 * Reads fragment.walks on every call, so counts and positions always follow the list the fragment
 * currently holds.
 */
class GreenWalkAdapter extends BaseAdapter
{

	final GreenWalkListFragment fragment;

	GreenWalkAdapter(GreenWalkListFragment greenWalkListFragment)
	{
		this.fragment = greenWalkListFragment;
	}

	@Override
	public int getCount() {
		return this.fragment.walks.size();
	}

	public GreenWalk getWalk(int paramInt) {
		return this.fragment.walks.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// The row id is the walk's server id, not its position.
		return this.fragment.walks.get(paramInt).getId();
	}

	@Override
	public Object getItem(int paramInt) {
		return getWalk(paramInt);
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// Rows are recycled. A new row is inflated only when there is no view to reuse.
		if (paramView == null) {
			paramView = LayoutInflater.from(this.fragment.getActivity()).inflate(Layout.green_stop_item, paramViewGroup, false);
		}
		TextView length = (TextView)paramView.findViewById(android.R.id.text1);
		TextView title = (TextView)paramView.findViewById(android.R.id.title);
		TextView region = (TextView)paramView.findViewById(android.R.id.text2);
		List stops = GreenStopLoader.stopsOfWalk(this.fragment.walks.get(paramInt));

		// Brackets are stripped from the length, e.g. "(5 km)" becomes "5 km".
		length.setText(this.fragment.walks.get(paramInt).getLength().replace("(", "").replace(")", ""));
		title.setText(this.fragment.walks.get(paramInt).getTitle());

		// Several stops show a count, one stop shows "region, title", and none clears the text so
		// a recycled row shows no stale value.
		if (stops.size() > 1) {
			region.setText(this.fragment.getResources().getString(StringResourceIds.amount_of_stops, new Object[] { Integer.valueOf(stops.size()) }));
		} else if (stops.size() == 1) {
			region.setText(((GreenStop)stops.get(0)).getRegion() + ", " + ((GreenStop)stops.get(0)).getTitle());
		} else {
			region.setText("");
		}
		// A new listener is bound on every call, so a recycled row opens the walk now at its
		// position.
		paramView.setOnClickListener(new GreenWalkClickListener(this, paramInt));
		return paramView;
	}
}
