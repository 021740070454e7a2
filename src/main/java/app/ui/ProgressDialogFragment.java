/*
 * Builds an indeterminate ProgressDialog. newInstance sets no arguments, so a caller must supply
 * its own to change the text.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog; the text comes from the "message" argument.
 */

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		Bundle settings = getArguments();
		// Falls back to "Loading..." when there are no arguments or no "message" key.
		String message = settings != null && settings.containsKey("message") ? settings.getString("message") : "Loading...";
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		return dialog;
	}
}
