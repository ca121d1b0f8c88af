/*
 * Lists stored push notifications after refreshing them. setupData starts a
 * NotificationsRefreshTask, and two loader ids share one callback path. Id 1 is a
 * NotificationsSyncTask whose MutationGroup result, once complete, starts loader id 0, a
 * ListLoader of GCMNotification built with a NotificationsLoader. When the list arrives it becomes
 * the adapter, the empty-view text is set and the progress spinner stops. Tapping an item opens
 * the detail screen with both its local and remote id.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.kit.view.ItemClickListener;
import me.nortavel.kit.widget.ItemView;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.MutationLoader;

import nl.selvoto.travelkit.ArrayResIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.GCMNotification;

import roboguice.inject.InjectView;

/**
 * Activity that shows the menu which displays all notifications that are stored
 * in the db.
 * 
 * 
 * 
 */
public class GCMNotificationsMenuActivity extends BaseTravelActivity implements LoaderCallbacks, ItemClickListener<GCMNotification> {

    /**
     * Looked up with findViewById in setupView rather than injected, because it needs its empty
     * and header views set there.
     */
    ListView listView;

    @InjectView(android.R.id.empty)
    TextView emptyView;

    private ArrayList<GCMNotification> notifications;

    Mutation mutation;
    private MutationLoader syncLoader;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onNotificationsLoaded(loader, (LoaderResult) data);
    }

    /** {@inheritDoc} */

    @Override
    protected void setupData() {
        super.setupData();

        new NotificationsRefreshTask(this).start();
    }

    /** {@inheritDoc} */

    @Override
    protected void setupView() {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.setContentView(Layout.mv_notifications_menu);

        setSupportProgressBarIndeterminateVisibility(true);

        listView = (ListView) findViewById(Id.lvNotifications);
        listView.setEmptyView(emptyView);
        // Inflating with the list as parent but attachToRoot false gives the header the right
        // layout params without attaching it twice.
        final View header = getLayoutInflater().inflate(Layout.notifications_header, listView, false);
        // The header is added here, before onNotificationsLoaded sets the adapter, and it sits at
        // position 0 ahead of the notifications.
        listView.addHeaderView(header);

    }

    public void onClick(GCMNotification item, ItemView<GCMNotification> view) {
        // ActivityFinder resolves which activity class to start for the detail screen.
        startActivityWithIds(ActivityFinder.findActivityClass(this, GCMNotificationDetailActivity.class), item.getId(), item.getRemoteId());
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader l = null;

        // Any id other than 0 or 1 yields a null loader.
        if (id == 1) {
            // The sync loader is kept in syncLoader as well as returned.
            syncLoader = new NotificationsSyncTask(this, getApplicationContext());
            l = syncLoader;
        } else if (id == 0) {

            final ListLoader<GCMNotification> loader = new ListLoader<GCMNotification>(getApplicationContext(), GCMNotification.class,
                    new NotificationsLoader(this));
            l = loader;
        }

        return l;
    }

    public void onNotificationsLoaded(Loader<LoaderResult> loader, LoaderResult data) {

        if (loader.getId() == 1) {
            final MutationGroup group = (MutationGroup) data.getData();

            // Only a completed group starts the list loader; earlier progress results are ignored,
            // and a repeat initLoader for id 0 reuses the existing loader.
            if (group.isComplete()) {
                getSupportLoaderManager().initLoader(0, null, this);
            }

        } else if (loader.getId() == 0) {
            notifications = (ArrayList<GCMNotification>) data.getData();
            listView.setAdapter(new NotificationListAdapter(this, getApplicationContext(), this, notifications));
            // The empty text is set only once data has arrived, so the empty view stays blank
            // while the sync runs.
            emptyView.setText(StringResourceIds.mv_notifications_show_list_item_empty_text);

            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    protected String formatDate(GCMNotification notification) {
        // Two-digit day followed by a short month name; for example, March 5 gives "05 " plus
        // months_short[2], because Calendar.MONTH counts from 0.
        return String.format("%s %s", new SimpleDateFormat("dd", LocaleDefaults.getDefaultLocale()).format(notification.getDate().getTime()),
                getShortMonth(notification.getDate().get(Calendar.MONTH)));
    }

    private String getShortMonth(int monthNumber) {
        String month;
        try {
            // Any failure, such as an index past the array's end or a missing resource, falls back
            // to "???".
            month = getResources().getStringArray(ArrayResIds.months_short)[monthNumber];
        } catch (Exception e) {
            month = "???";
        }
        return month;
    }

}
