/*
 * Saves the typed protected password under "protectedPass" in the "IPTV" preferences, the key
 * SettingsProtectedChannelFragment also writes, with no server request.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.gudzontv.mobile.R;
import app.util.Logger;

/**
 * Stores the entered protected password in the preferences.
 */
public class SettingsProtectedFragment extends BaseFragment {

	private EditText passwordInput;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View rootView = getView();
		passwordInput = (EditText) rootView.findViewById(R.id.ch_password);

		rootView.findViewById(R.id.ch_remember).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any text, empty included, is stored, and commit finishes writing before the
				// toast is shown.
				getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE).edit()
						.putString("protectedPass", passwordInput.getText().toString()).commit();

				showToast(getString(R.string.password_accepted), true);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_settings_protected_layout, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.d(SettingsProtectedFragment.class.getSimpleName(), "setUserVisibleHint = " + isVisibleToUser);
	}

}
