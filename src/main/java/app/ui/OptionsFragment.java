package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.gudzontv.mobile.R;
import utils.Logger;

/**
 * Container that hosts the settings fragment as a child fragment.
 */
public class OptionsFragment extends BaseFragment {

	/**
	 * Adds SettingsFragment only when none is already in R.id.settings_fragment, so recreating the
	 * view does not stack a second copy.
	 */
	private void addSettingsFragment() {
		BaseFragment settingsFragment = (BaseFragment) n()
				.c(R.id.settings_fragment);
		if (settingsFragment == null) {
			n()
					.a()
					.m(R.id.settings_fragment, new SettingsFragment())
					.g();
		}
	}

	@Override
	public void U(Bundle savedInstanceState) {
		super.U(savedInstanceState);
		addSettingsFragment();
	}

	@Override
	public void a0(Bundle savedInstanceState) {
		super.a0(savedInstanceState);
		d1(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_layout, container, false);

	}

	@Override
	public void l1(boolean isVisibleToUser) {
		Logger.d("OptionsFragment", "setUserVisibleHint = " + isVisibleToUser);
	}

}
