/*
 * Binds LineStop rows for StopLineListFragment, reading shared state from that fragment. fillTexts
 * writes the mode label and line number, the destination, the stop title, the first disruption's
 * texts and up to three cached times from timesByStop. fillImages picks the mode's icon, or a
 * default bus icon when there is no line or mode. decorateView first lets the fragment add its own
 * decoration, then recolours delayed times, then shows or hides the warning bar and attaches the
 * show and hide click listeners.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.nortavel.kit.view.OnModelClickListener;
import me.nortavel.kit.widget.ModelListAdapter;
import me.nortavel.ormprovider.logging.Logger;
import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.Line;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.planner.TransportModeLabels;

class StopLineAdapter extends ModelListAdapter<LineStop> {
	final StopLineListFragment fragment;

	StopLineAdapter(StopLineListFragment fragment, Context context, OnModelClickListener callback, List items, int layoutId, int[] textViews, int[] imageViews) {
		super(context, callback, items, layoutId, textViews, imageViews);
		this.fragment = fragment;
	}

	@Override
	protected void fillTexts(SparseArray<String> textList, Context context, LineStop item) {

		// A row without a line gets no texts at all.
		if (item.getLine() != null) {
			if (item.getLine().getMode() != null) {
				textList.put(android.R.id.text1,
						String.format("%1$s %2$s:", TransportModeLabels.modeLabel(fragment.getActivity(), item.getLine().getMode().getType()), item.getLine()
								.getLineNumber()));
			}

			textList.put(android.R.id.text2, item.getLine().getDestination());

			if (item.getStop() != null && item.getStop().getTitle() != null) {
				textList.put(Id.bottom_text_right, " " + item.getStop().getTitle());
			} else if (fragment.stopRepository != null) {
				textList.put(Id.bottom_text_right, " " + fragment.stopRepository.getModel().getTitle());
			}

			if (item.getLine().getFirstDisruption() != null) {
				textList.put(Id.txtvWarningTitle, item.getLine().getFirstDisruption().getTitle());
				textList.put(Id.txtvWarningDescription, item.getLine().getFirstDisruption().getDescription());
			}

			// Lookup is by LineStop object, so it depends on LineStop's equals and hashCode
			// matching the instances refreshTimes stored.
			String[] times = fragment.timesByStop.get(item);
			Logger.log(new Object[] { "times: null" });
			if (times != null) {
				// refreshTimes always stores three-element arrays, so indexes 0 to 2 exist.
				textList.put(Id.time_text1, times[0]);
				textList.put(Id.time_text2, times[1]);
				textList.put(Id.time_text3, times[2]);
			}
		}
	}

	@Override
	protected void fillImages(SparseArray<Drawable> imageList, Context context, LineStop item) {
		Line line = item.getLine();
		if (line != null && line.getMode() != null) {
			imageList.put(android.R.id.icon, fragment.getResources().getDrawable(line.getMode().getIconResId(fragment.getActivity())));
		} else {
			imageList.put(android.R.id.icon, fragment.getResources().getDrawable(DrawableIds.veolia_bus));
		}
	}

	@Override
	protected void decorateView(int position, View view) {
		super.decorateView(position, view);

		fragment.onItemBound(position, view);

		// This runs after the base binding has set the time texts, so the delay marker can be
		// stripped and the text coloured.
		fragment.colorDelayText(view, Id.time_text1);
		fragment.colorDelayText(view, Id.time_text2);
		fragment.colorDelayText(view, Id.time_text3);

		// if the line has a disruption, show a warning bar in the row; its description starts hidden

		if (fragment.lineStopRepository != null && fragment.lineStopRepository.getModels() != null && fragment.lineStopRepository.getModels().get(position).getLine() != null
				&& fragment.lineStopRepository.getModels().get(position).getLine().getFirstDisruption() != null) {
			// Rows are looked up by position in the repository models, which refreshView also
			// passes to setItems.
			Logger.debug(StopLineListFragment.class.getSimpleName(), "decorating view with delays");

			// The description starts hidden; ShowWarningClickListener reveals it along with the
			// close icon.
			TextView txtvWarning = (TextView) view.findViewById(Id.txtvWarningDescription);
			txtvWarning.setVisibility(View.GONE);
			txtvWarning.setText(fragment.lineStopRepository.getModels().get(position).getLine().getFirstDisruption().getDescription());

			RelativeLayout relWarning = (RelativeLayout) view.findViewById(Id.relWarning);
			relWarning.setVisibility(View.VISIBLE);

			ImageView imgvClose = (ImageView) relWarning.findViewById(Id.imgvClose);
			imgvClose.setVisibility(View.GONE);
			// The close icon hides the description and itself, while the bar stays visible.
			imgvClose.setOnClickListener(new HideWarningClickListener(this));

			// Tapping the bar passes the bar to ShowWarningClickListener, which looks up the
			// description and close icon inside it.
			relWarning.setOnClickListener(new ShowWarningClickListener(this));
		} else if (fragment.lineStopRepository != null && fragment.lineStopRepository.getModels() != null && view.findViewById(Id.relWarning).getVisibility() == View.VISIBLE) {

			// note: here, invisible rel warning elements have to be explicitly set to gone, otherwise they will stay visible because of listview recycling
			view.findViewById(Id.relWarning).setVisibility(View.GONE);
		}
	}
}
