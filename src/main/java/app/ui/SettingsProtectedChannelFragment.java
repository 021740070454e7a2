/*
 * Changes the protected-channel password on the server and saves the new one under "protectedPass"
 * in the "IPTV" preferences once the server accepts it. A click records the typed new password in
 * the password field and starts ChangePasswordTask with the old and new values, with this fragment
 * as the listener. onResponse then writes the recorded password only on success, so each response
 * relies on the click that came before it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.listener.ResponseListener;
import iptv.api.ApiResponse;
import app.network.ChangePasswordTask;
import tv.gudzontv.mobile.R;
import app.util.AppUtils;
import app.util.Logger;

/**
 * Changes the protected channel password on the server and stores the new one locally.
 */
public class SettingsProtectedChannelFragment extends BaseFragment implements ResponseListener {

	/**
	 * New password from the latest click. A second click before the reply overwrites it, and
	 * onResponse saves whatever it holds at that moment.
	 */
	private String password;

	private void setupListeners() {
		final View rootView = getView();

		rootView.findViewById(R.id.ch_remember).setOnClickListener(
				new RememberClickListener(this, (EditText) rootView.findViewById(R.id.ch_password), (EditText) rootView.findViewById(R.id.ch_old_password))
		);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupListeners();
	}

	@Override
	public void onResponse(Object response, String error) {
		if (!isAdded()) return;
		String message = "";
		// As in the other callbacks, an empty error string means success.
		if (!error.isEmpty()) {
			showToast(error, true);
		} else {
			final ApiResponse reply = (ApiResponse) response;
			if (reply != null) {
				if (reply.getError() == null) {
					// Success means AppUtils.getResult returned non-null; a null result leaves the
					// stored password unchanged.
					if (AppUtils.getResult(reply) != null) {
						SharedPreferences.Editor editor = getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE).edit();
						editor.putString("protectedPass", password);
						editor.commit();
						message = "Пароль изменен";
					} else {
						message = "Пароль не изменен";
					}
				} else {
					message = AppUtils.getErrorMessage(reply.getError(), getActivity());
				}
			} else {
				message = getString(R.string.server_response_corr);
			}
			showToast(message, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_settings_new_protected_layout, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.d(SettingsProtectedChannelFragment.class.getSimpleName(), "setUserVisibleHint = " + isVisibleToUser);
	}

	/**
	 * An inner class, so onClick can set the outer password field. owner serves both as the task's
	 * listener and as the source of its Activity.
	 */
	class RememberClickListener implements View.OnClickListener {

		private final EditText passwordField;
		private final EditText oldPasswordField;
		final SettingsProtectedChannelFragment owner;

		RememberClickListener(SettingsProtectedChannelFragment owner, EditText passwordField, EditText oldPasswordField) {
			this.owner = owner;
			this.passwordField = passwordField;
			this.oldPasswordField = oldPasswordField;
		}

		@Override
		public void onClick(View view) {
			// Stored before the task starts so onResponse can save this same value.
			password = passwordField.getText().toString();
			ChangePasswordTask task = new ChangePasswordTask(owner, owner.getActivity(),
					oldPasswordField.getText().toString(), password);
			task.execute();
		}
	}
}
