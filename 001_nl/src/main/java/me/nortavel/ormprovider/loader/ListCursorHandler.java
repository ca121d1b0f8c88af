/*
 * Cursor callback that parses each row into an object of the given type, appends the objects to
 * the caller's list, and hands that list to the result callback.
 */
package me.nortavel.ormprovider.loader;

import android.database.Cursor;

import java.util.ArrayList;

import me.nortavel.ormprovider.loader.callback.ResultCallback;
import me.nortavel.ormprovider.parsing.RowParser;

class ListCursorHandler implements CursorHandler {
    final EntityLoader helper;
    final Class type;
    final ArrayList rows;
    final ResultCallback callback;

    ListCursorHandler(EntityLoader helper, Class type, ArrayList result, ResultCallback callback) {
        this.helper = helper;
        this.type = type;
        this.rows = result;
        this.callback = callback;
    }

    @Override
    public void onCursor(Cursor cursor) {
        // Handle the results of a query
        if (cursor.getCount() > 0) {
            RowParser rp = RowParser.forClass(this.type);
            Object o1;
            // Reading starts from the cursor's current position, so a fresh cursor yields every
            // row.
            while (cursor.moveToNext()) {
                o1 = rp.parseRow(cursor);
                // Rows are appended to the given list, so entries already in it are kept ahead of
                // the new ones.
                this.rows.add(o1);
            }
        }
        this.callback.onResult(this.rows);
    }
}
