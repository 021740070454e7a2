package app.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides the system UI over a player view and brings it back on a tap. Flags: FLAG_FULLSCREEN hides
 * the status bar, FLAG_HIDE_NAVIGATION the navigation bar.
 */
public class PlaybackHelper {

    /**
     * These are this helper's own flags, not View flags. Combine them with |.
     */
    public static final int FLAG_FULLSCREEN = 0x2;
    public static final int FLAG_HIDE_NAVIGATION = 0x4;

    private final Activity activity;
    private final View view;
    private final int flags;
    private boolean visible = true;

    private PlaybackHelper(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    public static PlaybackHelper create(Activity activity, View view, int flags) {
        return new PlaybackHelper(activity, view, flags);
    }

    /**
     * Follows the system UI when something other than a tap shows it again.
     */
    public void attach() {
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only the status-bar flag is tracked, so a tap after the system shows the UI
                // hides it again.
                visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            }
        });
    }

    /**
     * Playback starts with the system UI hidden.
     */
    public void start() {
        hide();
    }

    public void onTap() {
        if (visible) {
            hide();
        } else {
            show();
        }
    }


    private void hide() {
        // Low profile is always applied, even when no flags are given.
        int uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_FULLSCREEN) != 0) {
            uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            // The window flag is set as well, and show clears it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        view.setSystemUiVisibility(uiFlags);
        visible = false;
    }

    private void show() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        visible = true;
    }
}
