/*
 * Hosts SettingsFragment as a child fragment inside its own settings layout and asks for an
 * options menu.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.gudzontv.mobile.R;
import app.util.Logger;

/**
 * Container that hosts the settings fragment as a child fragment.
 */
public class OptionsFragment extends BaseFragment {

	private void addSettingsFragment() {
		BaseFragment settingsFragment = (BaseFragment) getChildFragmentManager()
				.findFragmentById(R.id.settings_fragment);
		// The child fragment manager restores its fragments after recreation, so a new
		// SettingsFragment is added only when the container holds none.
		if (settingsFragment == null) {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.settings_fragment, new SettingsFragment())
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for onCreateOptionsMenu calls for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_layout, container, false);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.d("OptionsFragment", "setUserVisibleHint = " + isVisibleToUser);
	}

}
