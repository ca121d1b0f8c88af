package me.nortavel.ormprovider.loader;

import android.database.Cursor;

/**
 * Reads a query's cursor, which is closed afterwards.
 */
interface CursorHandler {
    void onCursor(Cursor cursor);
}
