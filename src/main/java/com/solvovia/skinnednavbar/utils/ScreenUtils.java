/*
 * Static helpers that read screen geometry from whatever Resources or Configuration the caller
 * passes in. After a rotation, the result follows the configuration those objects hold at that
 * moment.
 */
package com.solvovia.skinnednavbar.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen and system bar measures, read from the system's own dimension resources.
 */
public class ScreenUtils {

    /**
     * True when the navigation bar lies landscape, along the bottom edge: on a phone held upright
     * and on any screen of 600dp or more, where the bar never moves. A phone turned sideways moves
     * the bar to its side.
     */
    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Example: a phone 411dp wide in landscape gives false, while the same phone upright, or a
        // 600dp tablet in either orientation, gives true.
        return configuration.smallestScreenWidthDp >= 600
                || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Thickness of the navigation bar in pixels.
     */
    public static int getNavigationBarSize(Resources resources) {
        return systemDimension(resources, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Resources resources) {
        return systemDimension(resources, "status_bar_height");
    }

    private static int systemDimension(Resources resources, String name) {
        // An id of 0 means the platform defines no such dimen. In that case 0 pixels is returned
        // instead of letting getDimensionPixelSize throw.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
