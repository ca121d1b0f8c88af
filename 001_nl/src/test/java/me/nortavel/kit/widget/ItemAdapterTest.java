/*
 * Tests ItemAdapter with android's two-line row. fillTexts puts each item's texts by view id,
 * getView binds them into a new or recycled row, a text the item leaves out is hidden, and a click
 * on a row reports the item and a view of the list to the ItemClickListener.
 */
package me.nortavel.kit.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.nortavel.kit.view.ItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    /** Rows of android's two-line item: a stop name and, when given, its place. */
    static class StopAdapter extends ItemAdapter<String[]> {
        StopAdapter(Context context, ItemClickListener<String[]> listener, List<String[]> stops) {
            // text1 and text2 are the views that fillTexts can fill; the drawable id array is
            // empty, matching the empty fillDrawables.
            super(context, listener, stops, android.R.layout.simple_list_item_2,
                    new int[] { android.R.id.text1, android.R.id.text2 }, new int[0]);
        }

        @Override
        protected void fillTexts(SparseArray<String> texts, Context context, String[] stop) {
            texts.put(android.R.id.text1, stop[0]);
            // An item with only a name leaves text2 unset; the test expects that view to be GONE.
            if (stop.length > 1) {
                texts.put(android.R.id.text2, stop[1]);
            }
        }

        @Override
        protected void fillDrawables(SparseArray<Drawable> drawables, Context context, String[] stop) {
        }
    }

    @Test
    public void rowsShowEachItemsTextsAndReportClicks() {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> clicks = new ArrayList<Object>();
        StopAdapter adapter = new StopAdapter(context, (stop, view) -> {
            clicks.add(stop[0]);
            // The second argument gives access to the adapter's items: with two items, getCount()
            // - 1 is 1, so its name is "Markt".
            clicks.add(view.getItemAt(view.getCount() - 1)[0]);
        }, Arrays.asList(new String[] { "Centraal Station", "Breda" }, new String[] { "Markt" }));
        ListView list = new ListView(context);

        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertEquals("Centraal Station", text(first, android.R.id.text1));
        assertEquals("Breda", text(first, android.R.id.text2));
        assertEquals("Markt", text(second, android.R.id.text1));
        // a text the item leaves out is hidden, also in a recycled row
        assertEquals(View.GONE, adapter.getView(1, first, list).findViewById(android.R.id.text2).getVisibility());

        // A click on a row from getView reaches the listener, so the adapter must wire each row it
        // returns.
        second.performClick();
        assertEquals(Arrays.asList("Markt", "Markt"), clicks);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
