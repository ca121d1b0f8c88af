package nl.selvoto.travelkit.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.kit.util.Md5Hash;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.MutationQueue;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.POICategory;

/**
 * The POI categories with the user's filter choice, and their icons: each icon URL is downloaded
 * once into the cache directory and kept in memory as a bitmap for the list and the map markers.
 */
public class POICategoryCache {

	public static final String TAG = POICategoryCache.class.getSimpleName();

	/**
	 * The filter choice per category id, written by the filter screen.
	 */
	public static final String PREFERENCES = "CATEGORY_SHARED_PREFERENCES";

	private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * Queues a sync of the categories on the given queue, whose own listener follows it.
	 */
	public static void saveCategoryMutation(InvalidateListener listener, MutationQueue queue, Context context) {
		TravelIntents.startMutation(POICategory.class, context, queue);
	}

	/**
	 * The "show everything" entry followed by the stored categories in their sort order, each
	 * selected as the filter screen left it (selected when never set). Missing icons are
	 * downloaded, so this runs off the main thread.
	 */
	public static List<POICategory> loadCategories(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		List<POICategory> categories = new ArrayList<POICategory>();
		categories.add(POICategory.createAll());
		categories.addAll(new EntityLoader<POICategory>(context, POICategory.class).orderBy("sortIndex").list());
		for (POICategory category : categories) {
			category.setSelected(preferences.getBoolean(String.valueOf(category.getId()), true));
			if (category.getIcon() != null) {
				downloadIcon(context, category.getIcon());
			}
		}
		return categories;
	}

	public static Drawable categoryDrawable(Context context, POICategory category) {
		return new BitmapDrawable(context.getResources(), categoryBitmap(context, category));
	}

	/**
	 * The category's icon, or the default map pointer while it is not downloaded.
	 */
	public static Bitmap categoryBitmap(Context context, POICategory category) {
		String url = category == null ? null : category.getIcon();
		synchronized (bitmaps) {
			Bitmap bitmap = url == null ? null : bitmaps.get(url);
			if (bitmap == null && url != null && iconFile(context, url).exists()) {
				bitmap = BitmapFactory.decodeFile(iconFile(context, url).getPath());
				if (bitmap != null) {
					bitmaps.put(url, bitmap);
				}
			}
			return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_map_pointer);
		}
	}

	private static File iconFile(Context context, String url) {
		return new File(context.getCacheDir(), "poi_category_" + Md5Hash.md5(url));
	}

	private static void downloadIcon(Context context, String url) {
		File file = iconFile(context, url);
		if (file.exists()) {
			return;
		}
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			// The map pointer stands in for the icon; the next load tries again.
			Logger.error(TAG, "icon not loaded: " + url + " " + e);
			file.delete();
		}
	}
}
