package nl.selvoto.travelkit.planner;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.ModelLoader;

import nl.selvoto.travelkit.model.other.MoopSetting;

/**
 * Named settings in the moop_settings table, one row per name, that other parts of the app can
 * observe (the GPS mode of the location tracker).
 */
public class SettingsStore {

	public static void saveSetting(Context context, String name, String stringValue, int intValue) {
		EntityLoader<MoopSetting> loader = new EntityLoader<MoopSetting>(context, MoopSetting.class);
		MoopSetting setting = loader.where("name = ?", name).first();
		if (setting == null) {
			setting = new MoopSetting(name);
		}
		setting.setStringValue(stringValue);
		setting.setIntValue(intValue);
		loader.save(setting);
	}

	/**
	 * A loader of the setting with this name; the listener is told when it changes. Its model is
	 * a new setting with the defaults while none is stored.
	 */
	public static ModelLoader<MoopSetting> observeSetting(Context context, InvalidateListener listener, final String name) {
		return new ModelLoader<MoopSetting>(context, listener, MoopSetting.class, 0, 0) {
			@Override
			public MoopSetting loadData() {
				MoopSetting setting = new EntityLoader<MoopSetting>(getContext(), MoopSetting.class).where("name = ?", name).first();
				return setting != null ? setting : new MoopSetting(name);
			}

			@Override
			protected HashMap<Uri, Boolean> getUris() {
				HashMap<Uri, Boolean> uris = new HashMap<Uri, Boolean>();
				uris.put(MetaTable.forClass(MoopSetting.class).getContentUri(), true);
				return uris;
			}
		};
	}
}
