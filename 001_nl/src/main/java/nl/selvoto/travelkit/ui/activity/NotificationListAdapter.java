/*
 * Fills each notification row from a GCMNotification: its title, its insertion date formatted by
 * the activity, and its description. No image view ids are passed to ItemAdapter, so there are no
 * drawables to fill.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;

import java.util.ArrayList;

import me.nortavel.kit.view.ItemClickListener;
import me.nortavel.kit.widget.ItemAdapter;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.GCMNotification;

class NotificationListAdapter extends ItemAdapter<GCMNotification> {
    final GCMNotificationsMenuActivity activity;
    
    @SuppressWarnings("unchecked")
    public NotificationListAdapter(GCMNotificationsMenuActivity activity, Context context, ItemClickListener listener, ArrayList input) {
        super(context, listener, input, Layout.mv_notification_list_item, new int[] { Id.txtvTitle, Id.txtvInsertedOn,
                Id.txtvDescription }, new int[0]);
        
        this.activity = activity;
    }
    
    @Override
    protected void fillTexts(SparseArray<String> result, Context context, GCMNotification input) {
        result.put(Id.txtvTitle, input.getTitle());
        result.put(Id.txtvInsertedOn, this.activity.formatDate(input));
        // Html.fromHtml parses the content's markup into styled text, and String.valueOf keeps
        // only its characters. For example, "<b>Delay</b>" becomes "Delay".
        result.put(Id.txtvDescription, String.valueOf(Html.fromHtml(input.getContent())));
    }
    
    @Override
    protected void fillDrawables(SparseArray<Drawable> result, Context context, GCMNotification input) {
        // Ignore.
    }
}
