/*
 * Reads the screen size from the display metrics. Pixels become dp by dividing by the density, so
 * 1080 px at density 3 gives 360 dp. getHeightDp converts a height it is given, not the screen's
 * height.
 */
package com.valdania.picture.edit.ads;

import android.content.Context;

/** Screen sizes in pixels and dp, for sizing ads. */
public class ScreenUtils {
    public static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getWidthDp(Context context) {
        return getWidthPx(context) / context.getResources().getDisplayMetrics().density;
    }

    public static float getHeightDp(Context context, int heightPx) {
        return heightPx / context.getResources().getDisplayMetrics().density;
    }
}
