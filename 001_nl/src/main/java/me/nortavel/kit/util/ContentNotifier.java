/*
 * Turns a mapped table class into its content URI and tells content observers that this table
 * changed.
 */
package me.nortavel.kit.util;

import android.content.Context;
import android.net.Uri;

import me.nortavel.ormprovider.meta.MetaTable;

public class ContentNotifier {
	public static void notifyTableChanged(Context context, Class tableClass) {
		// A null observer means that no registered observer is skipped, so all listeners on the
		// table URI are notified.
		context.getContentResolver().notifyChange(getTableUri(tableClass), null);
	}

	public static Uri getTableUri(Class tableClass) {
		return MetaTable.forClass(tableClass).getContentUri();
	}
}
