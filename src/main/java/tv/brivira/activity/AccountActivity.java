/*
 * Hosts the account screen. onCreate hides the action bar and inflates the account layout. On the
 * first launch it writes the default player preferences, and it places an AccountFragment in the
 * account_fragment container. On large and extra-large screens it also wires a send button, which
 * opens a mail chooser addressed to the support address from resources.
 */
package tv.brivira.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import app.base.BaseActivity;

import app.util.AppUtils;

import app.ui.AccountFragment;

import tv.gudzontv.mobile.R;

public class AccountActivity extends BaseActivity {

    // Large or extra-large screen layout.
    private boolean isLargeScreen() {
        // Masks out the screen-size bits and relies on the size constants rising from small to
        // extra-large, so only large and extra-large pass the >= test; normal, small and undefined
        // sizes fail it.
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        String text = "Watch IPTV";
        String subject = "IPTV for Android";

        // EXTRA_EMAIL takes an array of recipient addresses, hence the one-element array; together
        // with the message/rfc822 type the chooser offers apps that handle mail.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.sending_email)));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);

        AppUtils.init(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        setContentView(R.layout.account_layout);

        SharedPreferences prefs = getSharedPreferences("IPTV", Context.MODE_PRIVATE);
        // The firstTime key works as a one-time marker: once written, later launches skip this
        // block, so defaultPlayer is forced to true only on the very first run and any later
        // change to it is kept.
        if (!prefs.contains("firstTime")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("defaultPlayer", true);
            editor.putBoolean("firstTime", true);
            editor.commit();
        }

        // On recreation the fragment manager restores the existing AccountFragment, so a new one
        // is added only on a fresh start; adding it every time would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft;
            ft = fm.beginTransaction();
            ft.replace(R.id.account_fragment, new AccountFragment());
            ft.commit();
        }
        if(isLargeScreen()) {
            View button = findViewById(R.id.account_send);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedbackEmail();
                }
            });
        }
    }

}
