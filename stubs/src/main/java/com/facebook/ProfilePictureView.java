package com.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook SDK's ProfilePictureView: a plain view that keeps the user and the
 * size it was given and shows no picture (Facebook is not reached).
 */
public class ProfilePictureView extends FrameLayout {

    public static final int NORMAL = 1;

    private boolean cropped;
    private int presetSize = NORMAL;
    private String userId;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setPresetSize(int presetSize) {
        this.presetSize = presetSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
