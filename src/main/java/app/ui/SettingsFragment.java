/*
 * Main settings screen. It opens ChangeSettingsFragment beside or in place of itself, opens the
 * site address from a string resource, and sends a report on a long press of the label.
 * onActivityCreated computes isDualPane before attaching the listeners, and openChangeSettings
 * reads it on each click.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.report.ReportSender;
import iptv.model.LoginResponse;
import tv.gudzontv.mobile.R;
import app.util.Logger;
import app.util.ReportMessage;

/**
 * Main settings screen: subscription link, change settings, and a report sent on a long press of the label.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * True when the activity shows a visible change_settings_fragment container.
	 */
	private boolean isDualPane;

	private void openChangeSettings() {
		Fragment changeSettingsFragment = new ChangeSettingsFragment();
		// In dual pane the screen fills the side container with no back stack entry; otherwise it
		// replaces this fragment, and Back returns here.
		if (isDualPane) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.change_settings_fragment, changeSettingsFragment)
					.commitAllowingStateLoss();

		} else {
			getFragmentManager()
					.beginTransaction()
					.replace(getId(), changeSettingsFragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
	}

	private void setupListeners() {
		final View rootView = getView();

		rootView.findViewById(R.id.subscription).setOnClickListener(this);
		rootView.findViewById(R.id.change_setting).setOnClickListener(this);

		rootView.findViewById(R.id.gudzon_label)
				.setOnLongClickListener(new View.OnLongClickListener() {
											@Override
											public boolean onLongClick(View v) {
												// The user is set on ReportSender from the saved
												// login before the report is sent.
												ReportSender.setUser(LoginResponse.loadLogin());
												ReportSender.send(new ReportMessage("Northwind Report"));
												Toast toast =
														Toast.makeText(getActivity(), "Отчет отправлен",
																Toast.LENGTH_SHORT);
												toast.show();
												// Returning false marks the long press as not
												// consumed.
												return false;
											}
										}

				);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View changeSettingsFragment = getActivity().findViewById(R.id.change_settings_fragment);
		isDualPane = changeSettingsFragment != null && changeSettingsFragment.getVisibility() == View.VISIBLE;
		setupListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_fragment, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.d(SettingsFragment.class.getSimpleName(), "setUserVisibleHint = " + isVisibleToUser);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.change_setting: {
				openChangeSettings();
			}
			break;
			case R.id.subscription: {
				// The address comes from R.string.site and is opened by whatever app handles
				// ACTION_VIEW for it.
				Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site)));
				startActivity(site);
			}
			break;
		}
	}
}
