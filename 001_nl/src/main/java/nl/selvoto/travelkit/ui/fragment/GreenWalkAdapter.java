/*
 * List adapter over the walks list held by GreenWalkListFragment, read afresh on every call. Each
 * row shows the walk length without brackets, the walk title, and a stop line that depends on how
 * many stops GreenStopLoader.stopsOfWalk returns. Tapping a row opens that walk through
 * GreenWalkClickListener.
 */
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

	public GreenWalk getWalk(int position) {
		return this.fragment.walks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The walk's id is used as the row id.
		return this.fragment.walks.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return getWalk(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled and only a null convertView is inflated, so every field below is
			// set on each call to overwrite the old row's text.
			convertView = LayoutInflater.from(this.fragment.getActivity()).inflate(Layout.green_stop_item, parent, false);
		}
		TextView length = (TextView)convertView.findViewById(android.R.id.text1);
		TextView title = (TextView)convertView.findViewById(android.R.id.title);
		TextView region = (TextView)convertView.findViewById(android.R.id.text2);
		List stops = GreenStopLoader.stopsOfWalk(this.fragment.walks.get(position));

		length.setText(this.fragment.walks.get(position).getLength().replace("(", "").replace(")", ""));
		title.setText(this.fragment.walks.get(position).getTitle());

		// With 3 stops the text is amount_of_stops formatted with 3, with 1 stop it is "region,
		// title" of that stop, and with 0 stops it is cleared so a recycled row keeps no stale
		// text.
		if (stops.size() > 1) {
			region.setText(this.fragment.getResources().getString(StringResourceIds.amount_of_stops, new Object[] { Integer.valueOf(stops.size()) }));
		} else if (stops.size() == 1) {
			region.setText(((GreenStop)stops.get(0)).getRegion() + ", " + ((GreenStop)stops.get(0)).getTitle());
		} else {
			region.setText("");
		}
		// A new listener is attached on every bind and holds this row's position.
		convertView.setOnClickListener(new GreenWalkClickListener(this, position));
		return convertView;
	}
}
