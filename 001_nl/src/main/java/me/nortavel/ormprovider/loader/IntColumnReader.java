/*
 * Cursor callback that stores column 0 of the first row as an int in result[0], the caller's
 * one-element output array.
 */
package me.nortavel.ormprovider.loader;

import android.database.Cursor;

class IntColumnReader implements CursorHandler {
    final EntityLoader helper;
    final int[] result;

    IntColumnReader(EntityLoader helper, int[] result) {
        this.helper = helper;
        this.result = result;
    }

    @Override
    public void onCursor(Cursor cursor) {
        cursor.moveToFirst();
        this.result[0] = cursor.getInt(0);
    }
}
