/*
 * Finds the activity class for a given base type by scanning the activities declared in this
 * package's manifest.
 */
package me.nortavel.kit.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import me.nortavel.kit.activity.ModelActivity;

public class ActivityFinder {

	public static Class<? extends ModelActivity> findActivityClass(Context context, Class c) {
	    try {
	        // Walks the declared activities in the order PackageManager returns them and returns
	        // the first one that is c or a subclass of c, so with several matches the earlier one
	        // wins.
	        for (ActivityInfo ai : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
	            // Loads each declared class by name. A declared activity that cannot be loaded
	            // aborts the whole search with a RuntimeException.
	            final Class<?> assignable = Class.forName(ai.name);
	            if (c.isAssignableFrom(assignable)) {
	                return (Class<? extends ModelActivity>) assignable;
	            }
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException(e);
	    } catch (ClassNotFoundException e) {
	        throw new RuntimeException(e);
	    }
	    // Reached only when no declared activity is assignable to c.
	    throw new RuntimeException("no Activity class found in the manifest that is a subclass of " + c.getName());
	}
	
}
