package device;

import android.os.Build;

/**
 * Facts about the device the player lays itself out for.
 */
public class DeviceInfo {

    /**
     * Honeycomb tablets (API 11 to 13) keep their system bar on screen: it can be dimmed but not
     * hidden.
     */
    public static boolean hasFixedNavigationBar() {
        // True only on API 11, 12 and 13; false below and from Ice Cream Sandwich on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
