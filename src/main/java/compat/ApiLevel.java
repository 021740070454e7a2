package compat;

import android.os.Build;

/**
 * Platform features by API level.
 */
public class ApiLevel {

    /**
     * The SYSTEM_UI_FLAG_LAYOUT_* flags exist from Jelly Bean (API 16) on.
     */
    public static boolean supportsFullscreenLayout() {
        // SDK_INT is the level of the device the app runs on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
