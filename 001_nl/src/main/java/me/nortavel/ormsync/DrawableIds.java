/*
 * Holds two static int values named for drawables.
 */
package me.nortavel.ormsync;

public final class DrawableIds {
    public static int ic_launcher=0x7f020148;
    public static int no_image=0x7f02019f;
}
