/*
 * Hosts the channel list in a child fragment. On large screens, it also shows a date header whose
 * previous/next controls pass their clicks to the child EPG fragment. setupViews runs from
 * onActivityCreated and adds TvFragment only if the child container is still empty, so a restored
 * child is not added twice. updateDate lets other code set the header from a timestamp, reusing
 * the same capitalized, locale-specific format.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.Logger;
import tv.gudzontv.mobile.R;

public class ChannelsFragment extends BaseFragment {

    /**
     * Assigned only on large screens, where the header exists; updateDate writes into it.
     */
    private TextView dateText;

    private void setupViews() {
        BaseFragment tvFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.channels_fragment);
        // The child is created only when none is present, as after a restore the framework has
        // already re-added it.
        if (tvFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            tvFragment = new TvFragment();
            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost of the change possibly not being kept in that saved state.
            transaction.replace(R.id.channels_fragment, tvFragment).commitAllowingStateLoss();
        }

        if (isLargeScreen()) {
            dateText = (TextView) getView().findViewById(R.id.full_date);
            getView().findViewById(R.id.prevDateClick).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The EPG fragment is looked up on each click, since it may be added or
                    // replaced after these listeners are set; the clicked view is passed through
                    // unchanged.
                    EpgFragment epgFragment = (EpgFragment) getChildFragmentManager().findFragmentById(R.id.channels_epg_fragment);
                    if (epgFragment != null)
                        epgFragment.onClick(v);
                }

            });

            getView().findViewById(R.id.nextDateClick).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EpgFragment epgFragment = (EpgFragment) getChildFragmentManager().findFragmentById(R.id.channels_epg_fragment);
                    if (epgFragment != null)
                        epgFragment.onClick(v);
                }

            });


            // The header starts at the current date until updateDate changes it.
            SimpleDateFormat format = createDateFormat();
            dateText.setText(format.format(new Date()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tv_layout, container, false);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("ChannelsFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    /**
     * Relies on dateText, which is set only in the large-screen branch of setupViews.
     */
    public void updateDate(long timestamp){
        SimpleDateFormat format = createDateFormat();
        dateText.setText(format.format(timestamp));
    }

    // Builds a "weekday, day month" format with capitalized weekday and month names
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat createDateFormat() {
        char first;
        // The locale comes from a string resource, so the names follow the app's language rather
        // than the device's.
        DateFormatSymbols symbols = new DateFormatSymbols(new Locale(getResources().getString(R.string.locale)));
        String[] names = symbols.getWeekdays();
        String[] capitalized = new String[names.length];
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // DateFormatSymbols leaves unused slots as empty strings (weekday slot 0 and the
            // thirteenth month); these stay null in the new array. Only the first character is
            // uppercased, so "monday" becomes "Monday". The builder is cleared after each name so
            // it can be reused.
            if (names[i].length() != 0) {
                first = names[i].charAt(0);
                builder.append(names[i]);
                builder.replace(0, 1, Character.toString(Character.toUpperCase(first)));
                capitalized[i] = builder.toString();
                builder.setLength(0);
            }
        }
        symbols.setWeekdays(capitalized);

        names = symbols.getMonths();
        capitalized = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() != 0) {
                first = names[i].charAt(0);
                builder.append(names[i]);
                builder.replace(0, 1, Character.toString(Character.toUpperCase(first)));
                capitalized[i] = builder.toString();
                builder.setLength(0);
            }
        }
        symbols.setMonths(capitalized);

        // With capitalized symbols, a date is rendered like "Monday, 5 March".
        return new SimpleDateFormat("EEEE, d MMMM", symbols);
    }
}
