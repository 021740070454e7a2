package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import app.listener.ResponseListener;
import app.model.LoginResponse;
import app.network.LoginTask;
import app.util.AppUtils;
import app.util.Logger;
import tv.gudzontv.mobile.R;
import tv.brivira.activity.FragmentTabsPager;

/**
 * Starts hidden and is revealed only when the user must act: login is needed, or auto-login
 * failed.
 */
public class AccountFragment extends BaseFragment implements ResponseListener {

    private boolean updateEnabled = true;
    private boolean hasExistingAccount;
    private View rootView = null;

    private void sendSupportEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/xml");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{G(R.string.support_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IPTV for Android");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Watch IPTV");
        m1(Intent.createChooser(emailIntent,
                G(R.string.sending_email)));
    }

    private void openLoginFragment() {
        // In the two-pane layout the login form replaces the side pane, otherwise this fragment
        (hasExistingAccount
                ? t().a().m(R.id.existing_account_fragment, new ExistingAccountFragment())
                : t().a().m(u(), new ExistingAccountFragment()).d(null)).g();
    }

    /**
     * Login counts as done when both system properties "login.login" and "login.pass" are
     * non-empty, otherwise only when the "autoIn" preference is true.
     */
    private boolean needsLogin() {
        boolean logined = true;
        String u = System.getProperty("login.login", "");
        String p = System.getProperty("login.pass", "");
        if (u.isEmpty() || p.isEmpty()) {

            logined = false;
            SharedPreferences sp = h().getSharedPreferences("IPTV", 0);
            if (sp != null)
                logined = sp.getBoolean("autoIn", false);
        }
        return !logined;
    }

    private void setupListeners() {
        I().findViewById(R.id.account_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });

        I().findViewById(R.id.login_hint).requestFocus();

        I().findViewById(R.id.login_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginFragment();
            }
        });
        I().findViewById(R.id.subscribtion_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m1(new Intent(Intent.ACTION_VIEW, Uri.parse(G(R.string.site))));
            }
        });

        // When login is still needed the view is shown, otherwise a background login is started
        // and the view stays invisible until the result arrives.
        if (needsLogin()) {
            rootView.setVisibility(View.VISIBLE);
        } else if (updateEnabled) {
            Map<String, String> loginData = LoginResponse.getLoginData();
            LoginTask tsk = new LoginTask(loginData, this, h(), false);
            tsk.start();
        }

    }

    @Override
    public void U(Bundle savedInstanceState) {
        super.U(savedInstanceState);
        View extraFragment = h().findViewById(R.id.existing_account_fragment);
        hasExistingAccount = extraFragment != null && extraFragment.getVisibility() == View.VISIBLE;

        // The flag is only overwritten when the saved state holds the key, so a fresh start keeps
        // updateEnabled true.
        if (savedInstanceState != null && savedInstanceState.containsKey("update")) {
            updateEnabled = savedInstanceState.getBoolean("update");
        }
        setupListeners();
    }

    @Override
    public void onLoginResult(Object result, String err) {
        // The result can arrive after the fragment has left the screen, so nothing is touched
        // then.
        if (!M()) {
            return;
        }
        // err must never be null here, because an empty string is what marks success.
        if (!err.isEmpty()) {
            rootView.setVisibility(View.VISIBLE);
            showToast(err, true);
            return;
        }
        LoginResponse resp = (LoginResponse) result;
        String err2;
        if (resp != null) {
            if (resp.getError() == null) {
                LoginResponse.setCurrent(resp);
                LoginResponse.setLoggedIn(true);
                // Login state is stored before this check, so it stays set even when no activity
                // is left to navigate from.
                if (h() == null) return;
                m1(new Intent(h(), FragmentTabsPager.class));
                h().finish();
                return;
            }
            // A LoginResponse carrying an error is shown as a localized message, while a null
            // result means the response was unreadable.
            rootView.setVisibility(View.VISIBLE);
            err2 = AppUtils.getErrorMessage(resp.getError(), h());
        } else {
            err2 = G(R.string.server_response_corr);
        }

        showToast(err2, true);
    }

    @Override
    public View e0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_fragment, container, false);
        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void l1(boolean isVisibleToUser) {
        Logger.d("AccountFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void u0() {

        String msgName = getClass().getSimpleName();
        AppUtils.trackScreen(msgName);

        super.u0();
    }

    @Override
    public void v0(Bundle outState) {
        // Always stores false so a re-created fragment does not run the auto-login a second time.
        outState.putBoolean("update", false);
        super.v0(outState);
    }
}
