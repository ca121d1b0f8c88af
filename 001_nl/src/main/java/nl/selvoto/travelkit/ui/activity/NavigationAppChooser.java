/*
 * A single-choice dialog that lists navigation apps by name. Picking one starts that app's own
 * intent from the leg detail activity, which opens this dialog only when more than one app is
 * installed for a car leg.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import java.util.List;

import me.nortavel.kit.dialog.SingleChoiceDialog;

import nl.selvoto.travelkit.adapter.navigation.NavigationApp;

class NavigationAppChooser extends SingleChoiceDialog<NavigationApp> {
    final TripLegDetailActivity activity;

    NavigationAppChooser(TripLegDetailActivity tripLegDetailActivity, Context context, List<NavigationApp> apps, NavigationApp selected, String title) {
        super(context, apps, selected, title);
        this.activity = tripLegDetailActivity;
    }

    @Override
    protected String getLabel(NavigationApp navigationApp) {
        return navigationApp.getName();
    }

    @Override
    protected void onItemSelected(NavigationApp navigationApp) {
        this.activity.startActivity(navigationApp.createIntent());
    }
}
