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
import utils.Logger;

/**
 * Channel settings: protected channel password screens and the "one section" switch.
 */
public class SettingsChannelFragment extends BaseFragment {

	private boolean isDualPane;

	/**
	 * Each password screen opens in its own side pane in dual mode, otherwise it replaces this
	 * container with a back-stack entry.
	 */
	private void setupListeners() {
		final View rootView = I();

		rootView.findViewById(R.id.ch_protected_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment settingsProtectedChannelFragment = new SettingsProtectedChannelFragment();
				if (isDualPane) {
					t()
							.a()
							.m(R.id.settings_protected_channel_fragment, settingsProtectedChannelFragment)
							.g();

				} else {
					t()
							.a()
							.m(u(), settingsProtectedChannelFragment)
							.d(null)
							.g();
				}
			}
		});

		rootView.findViewById(R.id.ch_protected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment settingsProtectedFragment = new SettingsProtectedFragment();
				if (isDualPane) {
					t()
							.a()
							.m(R.id.settings_protected_fragment, settingsProtectedFragment)
							.g();

				} else {
					t()
							.a()
							.m(u(), settingsProtectedFragment)
							.d(null)
							.g();
				}
			}
		});

		final ToggleButton toggleOneSection = (ToggleButton) rootView.findViewById(R.id.ch_one_section);
		// "oneSection" in the "IPTV" preferences defaults to false when never set.
		toggleOneSection.setChecked(h().getSharedPreferences("IPTV",
				Context.MODE_PRIVATE).getBoolean("oneSection", false));
		// Each change is written at once with a synchronous commit; no other setting is touched.
		toggleOneSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor =
						h().getSharedPreferences("IPTV", Context.MODE_PRIVATE)
								.edit();
				editor.putBoolean("oneSection",
						isChecked);
				editor.commit();
			}
		});
	}


	@Override
	public void U(Bundle savedInstanceState) {
		super.U(savedInstanceState);
		View protectedFragment = h().findViewById(R.id.settings_protected_fragment);
		// Dual pane is judged by the protected-password container only, then used for both
		// screens.
		isDualPane = protectedFragment != null && protectedFragment.getVisibility() == View.VISIBLE;
		setupListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_settings_channels_layout, container, false);
	}

	@Override
	public void l1(boolean isVisibleToUser) {
		Logger.d(SettingsChannelFragment.class.getSimpleName(), "setUserVisibleHint = " + isVisibleToUser);
	}

}
