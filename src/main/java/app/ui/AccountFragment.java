/*
 * Shows the account screen, which stays invisible until it is known whether the user must log in.
 * onCreateView inflates and hides rootView; onActivityCreated then reads the two-pane state and
 * the saved "update" flag and calls setupListeners. That method wires the three buttons and either
 * reveals the view or starts a LoginTask with this fragment as its listener. onResponse handles
 * the result: on success it stores the response as the shared login and opens the tabbed activity,
 * otherwise it reveals the view and shows an error toast.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import app.listener.ResponseListener;
import iptv.model.LoginResponse;
import app.network.LoginTask;
import app.util.AppUtils;
import app.util.Logger;
import tv.gudzontv.mobile.R;
import tv.brivira.activity.FragmentTabsPager;

public class AccountFragment extends BaseFragment implements ResponseListener {

    /**
     * Cleared from saved state on recreation, so an automatic login runs only on the fragment's
     * first creation.
     */
    private boolean updateEnabled = true;
    /**
     * True when the activity shows a visible existing_account_fragment pane, meaning a two-pane
     * layout.
     */
    private boolean hasExistingAccount;
    private View rootView = null;

    private void sendSupportEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IPTV for Android");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Watch IPTV");
        startActivity(Intent.createChooser(emailIntent,
                getString(R.string.sending_email)));
    }

    /**
     * In the single-pane case the transaction is added to the back stack, so Back returns to this
     * screen.
     */
    private void openLoginFragment() {
        // In the two-pane layout the login form replaces the side pane, otherwise this fragment
        (hasExistingAccount
                ? getFragmentManager().beginTransaction().replace(R.id.existing_account_fragment, new ExistingAccountFragment())
                : getFragmentManager().beginTransaction().replace(getId(), new ExistingAccountFragment()).addToBackStack(null)).commitAllowingStateLoss();
    }

    /**
     * The user needs to log in unless both system properties are non-empty or the stored "autoIn"
     * flag is true; for example, an empty login with autoIn false returns true.
     */
    private boolean needsLogin() {
        boolean loggedIn = true;
        String login = System.getProperty("login.login", "");
        String password = System.getProperty("login.pass", "");
        if (login.isEmpty() || password.isEmpty()) {

            loggedIn = false;
            SharedPreferences prefs = getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE);
            if (prefs != null)
                loggedIn = prefs.getBoolean("autoIn", false);
        }
        return !loggedIn;
    }

    private void setupListeners() {
        getView().findViewById(R.id.account_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });

        // Gives the login hint initial focus, so key-driven navigation starts there.
        getView().findViewById(R.id.login_hint).requestFocus();

        getView().findViewById(R.id.login_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginFragment();
            }
        });
        getView().findViewById(R.id.subscribtion_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site))));
            }
        });

        // rootView was set invisible in onCreateView, so it is revealed here only when no
        // automatic login will be tried.
        if (needsLogin()) {
            rootView.setVisibility(View.VISIBLE);
        } else if (updateEnabled) {
            Map<String, String> loginData = LoginResponse.loadAuthParams();
            // This fragment receives the outcome in onResponse.
            LoginTask task = new LoginTask(loginData, this, getActivity(), false);
            task.execute();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View extraFragment = getActivity().findViewById(R.id.existing_account_fragment);
        hasExistingAccount = extraFragment != null && extraFragment.getVisibility() == View.VISIBLE;

        // The key is checked first, so on a first creation the field keeps its default of true.
        if (savedInstanceState != null && savedInstanceState.containsKey("update")) {
            updateEnabled = savedInstanceState.getBoolean("update");
        }
        setupListeners();
    }

    @Override
    public void onResponse(Object result, String err) {
        // The task may finish after the fragment is detached, and then no view or activity work is
        // done.
        if (!isAdded()) {
            return;
        }
        // A non-empty error string means the request itself failed, so there is no response to
        // inspect.
        if (!err.isEmpty()) {
            rootView.setVisibility(View.VISIBLE);
            showToast(err, true);
            return;
        }
        LoginResponse resp = (LoginResponse) result;
        String message;
        if (resp != null) {
            if (resp.getError() == null) {
                LoginResponse.setInstance(resp);
                LoginResponse.setLoggedIn(true);
                // After the login state is stored, this returns only if the activity is gone,
                // leaving the stored login in place.
                if (getActivity() == null) return;
                startActivity(new Intent(getActivity(), FragmentTabsPager.class));
                // Finishing removes the account screen, so Back from the tabs does not come here.
                getActivity().finish();
                return;
            }
            rootView.setVisibility(View.VISIBLE);
            message = AppUtils.getErrorMessage(resp.getError(), getActivity());
        } else {
            rootView.setVisibility(View.VISIBLE);
            message = getString(R.string.server_response_corr);
        }

        showToast(message, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_fragment, container, false);
        // Kept hidden so the form does not flash while an automatic login is running.
        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs the hint and does not call the superclass, so the base visibility handling is
        // skipped.
        Logger.d("AccountFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onResume() {

        String screenName = getClass().getSimpleName();
        AppUtils.trackScreen(screenName);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always writes false, so a recreated fragment shows the form instead of logging in again.
        outState.putBoolean("update", false);
        super.onSaveInstanceState(outState);
    }
}
