package com.facebook.utils;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image helper the app calls from the Facebook package (no served artifact holds
 * it): loads a drawable from a URL.
 */
public class ImageUtils {

    /**
     * Returns null when url is null or the image can't be read.
     */
    public static Drawable loadDrawableFromUrl(URL url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return Drawable.createFromStream(in, url.toString());
        } catch (IOException e) {
            return null;
        }
    }
}
