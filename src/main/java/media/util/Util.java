package media.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Small helpers of the media code.
 */
public final class Util {

    private Util() {
    }

    /** A handler on the looper that hands its messages to the callback. */
    public static Handler createHandler(Looper looper, Handler.Callback callback) {
        // Messages are handled on the looper's thread, not on the caller's.
        return new Handler(looper, callback);
    }

    /** Returns the value as non-null where the caller knows it is: a parcel read of a written value. */
    public static <T> T castNonNull(T value) {
        return value;
    }

    /** Whether both are null or equal. */
    public static boolean areEqual(Object a, Object b) {
        // When a is non-null, its own equals decides; b may be null.
        return a == null ? b == null : a.equals(b);
    }
}
