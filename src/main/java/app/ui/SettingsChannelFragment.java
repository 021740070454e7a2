/*
 * Opens the two protected-password screens and stores the "oneSection" flag in the "IPTV"
 * preferences. Each button puts its screen either in a side container or in place of this
 * fragment, chosen by isDualPane. onActivityCreated sets isDualPane before setupListeners attaches
 * the listeners, and the listeners read it on every click.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import tv.gudzontv.mobile.R;
import app.util.Logger;

/**
 * Channel settings: protected channel password screens and the "one section" switch.
 */
public class SettingsChannelFragment extends BaseFragment {

	/**
	 * True when the activity shows a visible settings_protected_fragment container. Both buttons
	 * use this one check, including the button whose screen goes into
	 * settings_protected_channel_fragment.
	 */
	private boolean isDualPane;

	private void setupListeners() {
		final View rootView = getView();

		rootView.findViewById(R.id.ch_protected_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment settingsProtectedChannelFragment = new SettingsProtectedChannelFragment();
				// In dual pane the screen fills the side container with no back stack entry;
				// otherwise it replaces this fragment, and Back returns here.
				if (isDualPane) {
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.settings_protected_channel_fragment, settingsProtectedChannelFragment)
							.commitAllowingStateLoss();

				} else {
					getFragmentManager()
							.beginTransaction()
							.replace(getId(), settingsProtectedChannelFragment)
							.addToBackStack(null)
							.commitAllowingStateLoss();
				}
			}
		});

		rootView.findViewById(R.id.ch_protected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment settingsProtectedFragment = new SettingsProtectedFragment();
				if (isDualPane) {
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.settings_protected_fragment, settingsProtectedFragment)
							.commitAllowingStateLoss();

				} else {
					getFragmentManager()
							.beginTransaction()
							.replace(getId(), settingsProtectedFragment)
							.addToBackStack(null)
							.commitAllowingStateLoss();
				}
			}
		});

		final ToggleButton toggleOneSection = (ToggleButton) rootView.findViewById(R.id.ch_one_section);
		// The stored value is applied before the listener is attached, so setting it does not
		// write back to preferences. A missing key reads as false.
		toggleOneSection.setChecked(getActivity().getSharedPreferences("IPTV",
				Context.MODE_PRIVATE).getBoolean("oneSection", false));
		toggleOneSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor =
						getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE)
								.edit();
				editor.putBoolean("oneSection",
						isChecked);
				// commit writes the change to storage before returning.
				editor.commit();
			}
		});
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View protectedFragment = getActivity().findViewById(R.id.settings_protected_fragment);
		isDualPane = protectedFragment != null && protectedFragment.getVisibility() == View.VISIBLE;
		setupListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_settings_channels_layout, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.d(SettingsChannelFragment.class.getSimpleName(), "setUserVisibleHint = " + isVisibleToUser);
	}

}
