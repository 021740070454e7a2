/*
 * Logs into an existing account. It checks that both fields are filled, then sends LoginTask with
 * the credentials. On success it either saves or clears the stored login according to the
 * remember-me box, publishes the LoginResponse as the logged-in session, and opens
 * FragmentTabsPager in place of the current activity. setupViews prefills the fields from the
 * "IPTV" preferences when rememberMe is set, and wires the toolbar, clear, login and support-email
 * controls. onResponse uses the inputs, checkbox and prefs assigned in setupViews.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.listener.ResponseListener;
import app.network.LoginTask;
import iptv.model.LoginResponse;
import tv.gudzontv.mobile.R;
import tv.brivira.activity.FragmentTabsPager;
import app.util.AppUtils;
import app.util.Logger;

public class ExistingAccountFragment extends BaseFragment implements ResponseListener {

    private EditText loginInput;
    private EditText passwordInput;
    private CheckBox rememberMeCheck;
    private SharedPreferences prefs;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    @Override
    public void onResponse(Object response, String error) {
        // The login reply can arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        if (!error.isEmpty()) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        } else {
            LoginResponse loginResponse = (LoginResponse) response;
            if (loginResponse != null) {
                if (loginResponse.getError() == null) {

                    if (rememberMeCheck.isChecked()) {
                        // An empty default means the first remembered login, whatever the name,
                        // also takes the removal branch below.
                        String lastLogin = prefs.getString("login", "");
                        // another account: drop the settings stored for the previous one
                        if (!lastLogin.equals(loginInput.getText().toString())) {
                            prefs.edit().remove("autoIn").remove("oneSection").
                                    remove("enableProtected").remove("protectedPass").
                                    remove("rememberMe").remove("oneSection").commit();
                        }
                        LoginResponse.saveLogin(loginInput.getText().toString(),
                                passwordInput.getText().toString());
                        // rememberMe true is what setupViews checks before prefilling the fields
                        // on the next visit.
                        SharedPreferences.Editor validatePrefs = prefs.edit();
                        validatePrefs.putBoolean("rememberMe", true);
                        validatePrefs.commit();
                    } else {
                        // Unchecking the box clears the saved login and turns rememberMe off, so
                        // the next visit starts with empty fields.
                        LoginResponse.clearLogin();
                        prefs.edit().putBoolean("rememberMe", false).commit();
                    }
                    LoginResponse.setInstance(loginResponse);
                    LoginResponse.setLoggedIn(true);
                    // Checked again because the activity is needed both to start the next screen
                    // and to finish itself.
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), FragmentTabsPager.class));
                        getActivity().finish();
                    }
                } else {
                    showToast(AppUtils.getErrorMessage(loginResponse.getError(),
                            getActivity()), true);
                }
            } else {
                showToast(getString(R.string.server_response_corr), true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.existing_account_layout, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d("ExistingAccountFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onResume() {
        AppUtils.trackScreen(getClass().getSimpleName());
        super.onResume();
    }

    /**
     * The "message/rfc822" type limits the choices to apps that handle email, and createChooser
     * always shows a picker, even if a default app is set.
     */
    public void sendSupportEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, "IPTV for Android");
        i.putExtra(Intent.EXTRA_TEXT, "Watch IPTV");
        startActivity(Intent.createChooser(i, getString(R.string.sending_email)));
    }

    @SuppressLint("InlinedApi")
    public void setupViews() {
        View toolbar = getView().findViewById(R.id.account_toolbar);
        if (isLargeScreen()) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            TextView title = (TextView) toolbar.findViewById(R.id.account_title);
            title.setText(getString(R.string.account_capital));
        }
        loginInput = (EditText) getView().findViewById(R.id.existing_acc_username_text);
        loginInput.requestFocus();
        passwordInput = (EditText) getView().findViewById(R.id.existing_acc_pass_text);

        prefs = getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE);
        // Prefills only when rememberMe is on and both "login" and "pass" are stored.
        if (prefs != null && prefs.getBoolean("rememberMe", false)) {
            if (prefs.contains("login") && prefs.contains("pass")) {
                loginInput.setText(prefs.getString("login", ""));
                passwordInput.setText(prefs.getString("pass", ""));
            }
        }
        rememberMeCheck = (CheckBox) getView().findViewById(R.id.remember_me_check);
        getView().findViewById(R.id.remember_me).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lets a tap on the label row toggle the checkbox as if the box itself had been
                // tapped.
                rememberMeCheck.performClick();
            }
        });
        getView().findViewById(R.id.existing_acc_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginInput.setText("");
                passwordInput.setText("");
            }
        });
        getView().findViewById(R.id.existing_acc_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only empty fields are rejected, so whitespace is sent as typed; the login field
                // is checked before the password.
                if (loginInput.getText().toString().isEmpty()) {
                    showToast(getString(R.string.login_not_empty), false);
                } else if (passwordInput.getText().toString().isEmpty()) {
                    showToast(getString(R.string.pass_not_empty), false);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("login", loginInput.getText().toString());
                    params.put("pass", passwordInput.getText().toString());
                    params.put("device", "all");
                    params.put("settings", "all");
                    params.put("softid", "android_app");
                    // This fragment is the listener, so the reply arrives in onResponse.
                    new LoginTask(params, ExistingAccountFragment.this, getActivity(), true).execute();
                }
            }
        });
        getView().findViewById(R.id.account_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendSupportEmail();
            }
        });
    }

}
