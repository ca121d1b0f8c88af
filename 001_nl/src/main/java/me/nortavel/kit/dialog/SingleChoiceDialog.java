package me.nortavel.kit.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Non threaded list dialog to choose and select one item.
 * The label will be provided by the {@link #getLabel(Object)} method.
 * @param <Q> The type of the list items
 */
public abstract class SingleChoiceDialog<Q> {

	/**
	 * Package-private so SingleChoiceClickListener can map a clicked position back to its item.
	 */
	final List<Q> items;

	private final Q selected;

	private final Context context;

	private final List<String> labels;

	private String title;

	/**
	 * Non Localizable. Please don't forget to override the {@link #onItemSelected(Object)} method.
	 * The dialog is cancelled after an item has been selected.
	 * @param context The context of the activity
	 * @param items The items form where to select
	 * @param selected The pre selected item, highlighted, if the item is an element of @param items
	 * @param title The title of the dialog
	 */
	public SingleChoiceDialog(Context context, List<Q> items, Q selected, String title)
	{
		// getLabel() is called from this constructor, before any subclass constructor body or
		// field initializer has run.
		this.context = context;
		this.items = items;
		this.selected = selected;
		this.title = title;
		this.labels = new ArrayList<String>();
		// Labels are built once, in list order. Later changes to items are not reflected in them.
		for(Q q : this.items) {
			labels.add(getLabel(q));
		}
	}

	public void show()
	{
		String[] labelArray = labels.toArray(new String[labels.size()]);
		int id = 0;
		// Matched with equals(). A null selection or one missing from items highlights the first
		// entry.
		if (selected != null)
			id = items.indexOf(selected);
		id = id < 0 ? 0 : id;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setSingleChoiceItems(labelArray, id, new SingleChoiceClickListener(this));
		AlertDialog listDialog = dialog.create();
		// Fast scroll is enabled only above 20 items.
		listDialog.getListView().setFastScrollEnabled(items.size() > 20);
		listDialog.show();
	}

	protected abstract String getLabel(Q q);

	protected abstract void onItemSelected(Q item);
}
