/*
 * Makes the window full screen for landscape; for portrait the flags stay as they are, and nothing
 * here clears FLAG_FULLSCREEN.
 */
package com.sylavik.games.sdk.util;

import android.app.Activity;
import android.view.WindowManager;

public class OrientationUtils {

    /**
     * In landscape the screen is given to the content: the status bar is hidden, as in the game.
     */
    public static void applyOrientation(Activity activity, boolean isLandscape) {
        if (isLandscape) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
