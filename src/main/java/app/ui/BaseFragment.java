package app.ui;

import android.content.res.Configuration;
import android.support.v4.app.g_2;
import android.widget.Toast;

public abstract class BaseFragment extends g_2 {

    /**
     * Large and extra-large screens both pass, since size values increase with screen size.
     */
    protected boolean isLargeScreen() {
        return (B().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Nothing is shown when show is false or no activity is attached.
     */
    public void showToast(String msg, boolean show) {
      if (show && null != h())
        Toast.makeText(h(), msg, Toast.LENGTH_SHORT).show();
    }

}
