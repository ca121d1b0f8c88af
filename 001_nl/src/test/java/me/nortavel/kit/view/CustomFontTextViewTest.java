/*
 * Checks that a CustomFontTextView built without attributes takes the font that its theme names.
 */
package me.nortavel.kit.view;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.nortavel.kit.util.FontUtils;

@RunWith(RobolectricTestRunner.class)
public class CustomFontTextViewTest {

    @Test
    public void takesTheFontTheThemeNames() {
        // the manifest's theme (Theme.Moop) names font 29, fonts/Ubuntu-Medium.ttf in the assets
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomFontTextView view = new CustomFontTextView(activity, null);

        // assertSame requires loadFont to return the same Typeface instance that the view got.
        assertSame(FontUtils.loadFont(activity.getAssets(), 29), view.getTypeface());
    }
}
