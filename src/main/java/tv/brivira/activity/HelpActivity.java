/*
 * Shows the help layout in the AppCompat theme with the action bar hidden, after initialising
 * AppUtils with the application context.
 */
package tv.brivira.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import app.base.BaseActivity;

import app.util.AppUtils;

import tv.gudzontv.mobile.R;

public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);

        AppUtils.init(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        setContentView(R.layout.help_layout);

    }
}
