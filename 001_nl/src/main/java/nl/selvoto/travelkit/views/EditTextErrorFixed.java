/*
 * Edit text that ignores the delete key while the field is empty. It also keeps the last error
 * icon passed to setError and pushes it into TextView's internal editor through reflection. That
 * push runs whenever an error message is set and again on every focus change, but only on API 16
 * and 17.
 */
package nl.selvoto.travelkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.nortavel.kit.view.CustomFontEditText;

/**
 * Edit text that, on API 16 and 17, sets the error icon on the internal editor through reflection.
 */
public class EditTextErrorFixed extends CustomFontEditText {

    /**
     * Last icon passed to setError, even when the message was null, so it can be applied again
     * after a focus change.
     */
    private Drawable errorIcon = null;

    public EditTextErrorFixed(Context context) {
        super(context);
    }

    public EditTextErrorFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextErrorFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning true consumes a delete press before the input method sees it, but only when
        // the text is empty; all other keys go to the normal handling.
        if (TextUtils.isEmpty(getText().toString()) && keyCode == KeyEvent.KEYCODE_DEL) {
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    public void setError(CharSequence errorMsg, Drawable errorIcon) {
        super.setError(errorMsg, errorIcon);

        // Stored before the null check, so clearing the error with a null message still replaces
        // the remembered icon.
        this.errorIcon = errorIcon;

        if (errorMsg != null) {
            applyErrorIcon(errorIcon);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Reapplied after the superclass focus handling on each focus change, both gaining and
        // losing focus.
        applyErrorIcon(errorIcon);
    }

    private void applyErrorIcon(Drawable errorIcon) {
        // A null icon or any other API level leaves the icon exactly as super.setError set it.
        if (errorIcon != null && (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                // Reads TextView's private mEditor and calls the private Editor.setErrorIcon on
                // it. Any reflection failure is swallowed, so the widget falls back to the default
                // error icon.
                Field mEditor = Class.forName("android.widget.TextView").getDeclaredField("mEditor");
                mEditor.setAccessible(true);

                Method method = Class.forName("android.widget.Editor").getDeclaredMethod("setErrorIcon", Drawable.class);
                method.setAccessible(true);
                method.invoke(mEditor.get(this), errorIcon);
            } catch (Exception e) {
                // Reflection failed
            }
        }
    }

}
