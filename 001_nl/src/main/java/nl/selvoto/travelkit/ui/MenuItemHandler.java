/*
 * Menu item hook that handles no item: it always returns false.
 */
package nl.selvoto.travelkit.ui;

import android.content.Context;

import com.actionbarsherlock.view.MenuItem;

public class MenuItemHandler {

    public boolean handleMenuItem(Context context, MenuItem item) {
        return false;
    }
}
