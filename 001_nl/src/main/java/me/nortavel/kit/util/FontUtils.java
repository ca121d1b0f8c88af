/*
 * Loads bundled font assets by numeric index, caches each Typeface, and applies fonts to text
 * views and action bar titles. applyCustomFont reads an integer customFont attribute from a view's
 * XML or theme and maps it through FONT_FILES to a file under fonts/. loadFont builds the asset
 * path, creates the Typeface only the first time, and returns the cached instance after that.
 * setActionBarTitle wraps a title in a span that draws it with a given Typeface.
 */
package me.nortavel.kit.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.HashMap;

import me.nortavel.kit.AttrRes;
import me.nortavel.kit.model.CustomTypefaceSpan;

public class FontUtils {

    public static final String TAG = FontUtils.class.getSimpleName();

    /**
     * Static, so it holds every loaded Typeface for the life of the process, keyed by the full
     * asset path.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/**
	 * The index is the value stored in the customFont attribute. Slot 0 is a placeholder that
	 * applyCustomFont never loads, so existing indices must keep their positions when new fonts
	 * are added.
	 */
	private static final String[] FONT_FILES = {
        "none",                     // 0
        "Roboto-Black.ttf",         // 1
        "Roboto-BlackItalic.ttf",   // 2
        "Roboto-Bold.ttf",          // 3
        "Roboto-BoldCondensed.ttf", // 4
        "Roboto-BoldCondensedItalic.ttf", // 5
        "Roboto-BoldItalic.ttf",    // 6
        "Roboto-Condensed.ttf",     // 7
        "Roboto-CondensedItalic.ttf",   // 8
        "Roboto-Italic.ttf",        // 9
        "Roboto-Light.ttf",         // 10
        "Roboto-LightItalic.ttf",   // 11
        "Roboto-Medium.ttf",        // 12
        "Roboto-MediumItalic.ttf",  // 13
        "Roboto-Regular.ttf",       // 14
        "Roboto-Thin.ttf",          // 15
        "Roboto-ThinItalic.ttf",    // 16
        "MyriadPro-Bold.otf",       // 17
        "MyriadPro-BoldCond.otf",   // 18
        "MyriadPro-BoldCondIt.otf", // 19
        "MyriadPro-BoldIt.otf",     // 20
        "MyriadPro-Cond.otf",       // 21
        "MyriadPro-CondIt.otf",     // 22
        "MyriadPro-It.otf",         // 23
        "MyriadPro-Regular.otf",    // 24
        "MyriadPro-Semibold.otf",   // 25
        "MyriadPro-SemiboldIt.otf", // 26
		"helveticaneue.ttf", // 27
		"helveticaneuebold.ttf", // 28
		"Ubuntu-Medium.ttf", // 29
		"Ubuntu-Light.ttf", // 30
		"Ubuntu-Bold.ttf", // 31
	};
	
	public static Typeface loadFont(AssetManager assetManager, int fontType) {
		// There is no bounds check, so a fontType outside 0..31 throws
		// ArrayIndexOutOfBoundsException. For example, 14 gives "fonts/Roboto-Regular.ttf".
		String typefaceName = "fonts/" +  FONT_FILES[fontType];
        if (!typefaceCache.containsKey(typefaceName)) {
			Log.i(TAG, typefaceName);
            try {
                // Any failure to create the Typeface, such as a missing asset, is rethrown as a
                // RuntimeException, and nothing is cached for that path.
                typefaceCache.put(typefaceName, Typeface.createFromAsset(assetManager, typefaceName));
            } catch (Exception ex) {
		        throw new RuntimeException("Could not find font typeface " + typefaceName + ". Is this asset in the current projects assets folder and not only in the library folder?");
            }
        }
		return typefaceCache.get(typefaceName);
	}

	public static void setActionBarTitle(Context context, CharSequence title, ActionBar actionBar, Typeface typeface) {
        // A null action bar makes this a no-op.
        if (actionBar != null) {
			SpannableString s = new SpannableString(title);
			// The span covers the whole title, from 0 to its length, so every character uses the
			// given typeface.
			s.setSpan(new CustomTypefaceSpan(context, typeface), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(s);
		}
	}

	/**
	 * Sets the font that the view's customFont attribute names, or else the one its theme names.
	 * Index 0 (or none) keeps the view's own font.
	 */
	public static void applyCustomFont(TextView view, AttributeSet attrs) {
		TypedArray array = view.getContext().obtainStyledAttributes(attrs, new int[] { AttrRes.customFont });
		// Yields 0 when the attribute is set neither on the view nor in its theme, which leaves
		// the view's font unchanged.
		int fontIndex = array.getInt(0, 0);
		// Recycled right after the read, because only the integer is needed afterwards.
		array.recycle();
		if (fontIndex != 0) {
			view.setTypeface(loadFont(view.getContext().getAssets(), fontIndex));
		}
	}

}
