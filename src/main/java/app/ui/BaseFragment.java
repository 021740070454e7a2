/*
 * Base for the app's fragments: a large-screen check and a toast helper that does nothing when the
 * flag is false or no activity is attached.
 */
package app.ui;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    protected boolean isLargeScreen() {
        // The masked size class is compared, so both large and xlarge screens return true.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void showToast(String msg, boolean show) {
      if (show && null != getActivity())
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
