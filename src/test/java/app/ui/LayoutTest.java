/*
 * Checks that the progress layout inflates to a ProgressBar under the app theme and that the theme
 * resolves colorPrimary.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.gudzontv.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    @Test
    public void inflatesLayoutUnderAppCompatTheme() {
        // The application context is wrapped in AppTheme so that theme attributes used by the
        // layout resolve.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.progress, null);
        assertTrue(view instanceof ProgressBar);
        assertTrue(context.getTheme().resolveAttribute(R.attr.colorPrimary, new android.util.TypedValue(), true));
    }
}
