/*
 * Static helpers that forward maximum horizontal and vertical scroll offsets to the given
 * AccessibilityRecord's own setters; a null record throws.
 */
package accessibility.util;

import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        record.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        record.setMaxScrollY(maxScrollY);
    }
}
