/*
 * Shows one channel's programme guide for a single day in a pull-to-refresh list, lets the user
 * step a day back or forward, and starts playback of a tapped programme. setupViews reads the
 * first day's EPG, its ddMMyy date and the channel from the arguments, and creates the handler,
 * animator, cache and views that every later method relies on. A day change first looks in
 * epgCache for the neighbouring date and this channel. On a hit it swaps epgData and calls
 * reloadEpg. On a miss, fetchEpg moves currentDate ahead of the reply, and onResponse either
 * caches and shows the day or moves the date back. A row tap picks live or archive playback, and
 * responseHandler hands the returned link to the player named by the "playerChosen" preference.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.ProgramAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import app.settings.UserSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.listener.ResponseListener;
import iptv.model.ChannelInfo;
import iptv.model.EpgData;
import iptv.model.Program;
import app.network.EpgRequest;
import app.network.LoadContentTask;
import iptv.model.MovieLink;
import tv.gudzontv.mobile.R;
import tv.brivira.activity.PlayerActivity;
import tv.brivira.activity.VideoPlayerActivity;
import app.util.AppUtils;
import app.util.Logger;

public class EpgFragment extends BaseFragment implements View.OnClickListener, ResponseListener {

    /**
     * Set by the row tap handler and read by responseHandler when the link arrives, so these four
     * describe the last programme tapped.
     */
    protected boolean isRecorded;
    protected boolean isLive;
    protected Program currentProgram;
    protected long programEnd;

    /**
     * Backing list of the adapter; reloadEpg refills it in place instead of replacing it, so the
     * adapter keeps observing the same list object.
     */
    private ArrayList<Program> programs;
    private Locale locale;
    /**
     * Start of the selected day in milliseconds, parsed from the ddMMyy key in the default time
     * zone; passed to the parent ChannelsFragment on large screens.
     */
    private long selectedTime;
    // EPG pages already loaded, keyed by date (ddMMyy), one entry per channel
    private HashMap<String, List<ChannelEpg>> epgCache;
    private EpgData epgData;
    /**
     * ddMMyy key of the day shown, or of the day requested while a fetch is pending, because
     * fetchEpg moves it before the reply arrives.
     */
    private String currentDate;
    /**
     * Direction of the last fetch: onResponse uses it as the slide direction and to step the date
     * back when the day fails to load.
     */
    private boolean fromPrevious;
    private ArrayAdapter<Program> adapter;
    private PullToRefreshListView listView;
    private ChannelInfo channel;
    /**
     * "EEE dd MMM" label in the app locale, used for the date text and the pull header's
     * last-updated line.
     */
    private String formattedDate;
    private ImageView channelImage;
    private TextView channelName;
    private TextView dateLabel;
    private SharedPreferences prefs;
    private Handler handler;
    private AnimatorSet animator;
    // set to false by the date arrows so the next reload slides the list
    private boolean changeFromPull = true;


    /**
     * Swaps the shown programmes for epgData, tells the list at once and updates the labels; the
     * refresh indicator completes 500 ms later.
     */
    private void reloadEpg(boolean toRight) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, 500);
        programs.clear();
        programs.addAll(epgData.getPrograms());
        adapter.notifyDataSetChanged();
        dateLabel.setText(formattedDate);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(formattedDate);
        // On large screens the date lives in the parent, so it is told about the new day; the cast
        // assumes the parent is a ChannelsFragment.
        if (isLargeScreen()) {
            ChannelsFragment fragment = (ChannelsFragment) getParentFragment();
            fragment.updateDate(selectedTime);
        }
        channelName.setText(channel.getName());
        // changeFromPull is false only after a date arrow tap, so only arrow changes slide the
        // list; pulls reload it without the slide.
        if (!changeFromPull) {
            animateSlide(toRight);
        }
        // Reset after every reload so that a later pull, which does not touch the flag, does not
        // inherit a slide.
        changeFromPull = true;
        // The list has already been cleared at this point, so an empty day shows an empty list
        // together with the toast.
        if (epgData.getPrograms().isEmpty()) {
            showToast(getString(R.string.play_error), false);
        }
    }

    /**
     * Steps currentDate one day in the chosen direction (select true, which also moves
     * selectedTime and the label), then requests that day's EPG; the reply comes back to this
     * fragment's onResponse.
     */
    private void fetchEpg(boolean previousDate, int channelId, boolean fromButtons) {
        Map<String, String> params = new HashMap<String, String>();
        fromPrevious = previousDate;
        if (previousDate) {
            currentDate = previousDate(currentDate, true);
        } else {
            currentDate = nextDate(currentDate, true);
        }
        // dtime is the start of the new day in seconds, derived from the ddMMyy key by AppUtils;
        // cid carries the channel id.
        params.put("dtime", String.valueOf(AppUtils.millisToSeconds(AppUtils.dateToMillis(currentDate))));
        params.put("ifp", String.valueOf(0));
        params.put("adjust_timeshift", "");
        // formattedDate already names the new day here, because previousDate or nextDate was
        // called with select true just above.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(formattedDate);
        params.put("cid", String.valueOf(channelId));
        new EpgRequest(getActivity(), this, params, false).execute();
    }

    /**
     * Parses a ddMMyy key (two digits each for day, month and year, read with a UK locale), stores
     * the day's start in selectedTime, tells the parent on large screens, and returns the label in
     * the app locale.
     */
    private String parseDate(String date) {
        String formattedDate = "";
        for (; ; ) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.UK);
                Date day = sdf.parse(date);
                sdf = new SimpleDateFormat("EEE dd MMM", locale);
                selectedTime = day.getTime();
                if (isLargeScreen()) {
                    ChannelsFragment fragment = (ChannelsFragment) getParentFragment();
                    fragment.updateDate(selectedTime);
                }
                formattedDate = sdf.format(day);
                Logger.d("EpgActivity", "Current formatted date: " + formattedDate);
                break;
            } catch (ParseException ex) {
                Logger.d("EpgActivity", "Current date parse exception: " + ex.toString());
            }
        }
        return formattedDate;
    }

    /**
     * Returns the day after current as ddMMyy. With select true it also moves selectedTime and
     * the shown label; with false it only computes the key for a cache lookup.
     */
    private String nextDate(String current, boolean select) {
        String nextDate = "";
        for (; ; ) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.UK);
                Date day = sdf.parse(current);
                // Adds a calendar day, so a 23- or 25-hour day at a clock change is not skipped.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(day);
                // Adding to DAY_OF_MONTH rolls the month and year over, so the last day of
                // December gives day 01 of month 01 in the next two-digit year.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                day = calendar.getTime();
                nextDate = sdf.format(day.getTime());
                sdf = new SimpleDateFormat("EEE dd MMM", locale);
                if (select) {
                    selectedTime = day.getTime();
                    formattedDate = sdf.format(day);
                }
                Logger.d("EpgActivity", "Next date: " + nextDate);
                break;
            } catch (ParseException ex) {
                Logger.d("EpgActivity", "Next date parse exception: " + ex.toString());
            }
        }
        return nextDate;
    }

    /**
     * Mirror of nextDate, one day back: with select true it also moves selectedTime and the
     * label.
     */
    private String previousDate(String current, boolean select) {
        String prevDate = "";
        for (; ; ) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.UK);
                Date day = sdf.parse(current);
                // Subtracts a calendar day, as nextDate adds one.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(day);
                // Rolls back across months and years the same way, so day 01 of month 01 gives the
                // last day of December of the year before.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                day = calendar.getTime();
                prevDate = sdf.format(day.getTime());
                sdf = new SimpleDateFormat("EEE dd MMM", locale);
                if (select) {
                    selectedTime = day.getTime();
                    formattedDate = sdf.format(day);
                }
                Logger.d("EpgActivity", "Previous date: " + prevDate);
                break;
            } catch (ParseException ex) {
                Logger.d("EpgActivity", "Previous date parse exception: " + ex.toString());
            }
        }
        return prevDate;
    }

    /**
     * Slides the list off one side and back in from the other. toRight is used for the previous
     * day, so older days enter from the left. With a 720 px view and toRight, the list moves out
     * from 0 to 720 and then in from -720 to 0.
     */
    private void animateSlide(boolean toRight) {
        int width = getView().getWidth();
        ObjectAnimator animOut;
        if (toRight) {
            animOut = ObjectAnimator.ofFloat(listView, "translationX", 0f, width);
        } else {
            animOut = ObjectAnimator.ofFloat(listView, "translationX", 0f, -width);
        }

        ObjectAnimator animIn;
        if (toRight) {
            animIn = ObjectAnimator.ofFloat(listView, "translationX", -getView().getWidth(), 0);
        } else {
            animIn = ObjectAnimator.ofFloat(listView, "translationX", getView().getWidth(), 0);
        }

        // The list slides out, then in, 300 ms each.
        animator.playSequentially(animOut, animIn);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Returns the position, in the date's cached list, of the first entry for channelId, or -1 if
     * the date is not cached or has no entry for the channel. Null entries are skipped but still
     * counted, so the result can be passed straight to get(index).
     */
    private int findChannelIndex(String date, int channelId) {
        int index = -1;
        if (epgCache.containsKey(date)) {
            int i = 0;
            List<ChannelEpg> channelEpgs = epgCache.get(date);
            for (ChannelEpg channel : channelEpgs) {
                if (channel != null && channel.getChannelId() == channelId) {
                    return i;
                }
                i++;
            }
        }
        return index;
    }

    public void setupViews() {
        handler = new Handler();
        animator = new AnimatorSet();
        prefs = getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE);
        LinearLayout toolbar = (LinearLayout) getView().findViewById(R.id.toolbar_date);
        toolbar.setVisibility(isLargeScreen() ? View.GONE : View.VISIBLE);
        Bundle values = getArguments();
        // Without arguments the method stops after the toolbar, so the list, cache and listeners
        // are never set up.
        if (values == null) {
            return;
        }
        epgData = (EpgData) values.getSerializable("epg");
        currentDate = values.getString("date");
        channel = (ChannelInfo) values.getSerializable("channel");
        getView().findViewById(R.id.prevDateClick).setOnClickListener(this);
        getView().findViewById(R.id.nextDateClick).setOnClickListener(this);
        epgCache = new HashMap<String, List<ChannelEpg>>();
        // The language code comes from a string resource, so the day labels follow the app's
        // translation rather than the device locale.
        locale = new Locale(getResources().getString(R.string.locale));
        channelImage = (ImageView) getView().findViewById(R.id.chImage);
        channelName = (TextView) getView().findViewById(R.id.channel_name);
        dateLabel = (TextView) getView().findViewById(R.id.date);
        // parseDate also sets selectedTime, and on large screens it passes the initial day to the
        // parent.
        formattedDate = parseDate(currentDate);
        dateLabel.setText(formattedDate);
        listView = (PullToRefreshListView) getView().findViewById(R.id.ptr_listview);
        // Pulling down moves to the previous day and pulling up moves to the next day; both use
        // the same cache-or-fetch steps as the arrow buttons.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ImageLoader.getInstance()
                .displayImage(channel.getLogoUrl(), channelImage,
                        UserSettings.getInstance().getDisplayOptions(),
                        UserSettings.getInstance().getLoadingListener());
        channelName.setText(channel.getName());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The neighbour key is computed with select false, so a cache miss leaves the date
                // and label for fetchEpg to move.
                int index = findChannelIndex(nextDate(currentDate, false), channel.getId());
                if (index == -1) {
                    fetchEpg(false, channel.getId(), false);
                } else {
                    currentDate = nextDate(currentDate, true);
                    // currentDate now equals the key findChannelIndex just matched, so the cache
                    // lookup and index are both valid.
                    epgData = epgCache.get(currentDate).get(index).getEpg();
                    reloadEpg(false);
                }

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                int index = findChannelIndex(previousDate(currentDate, false), channel.getId());
                if (index == -1) {
                    fetchEpg(true, channel.getId(), false);
                } else {
                    currentDate = previousDate(currentDate, true);
                    epgData = epgCache.get(currentDate).get(index).getEpg();
                    reloadEpg(true);
                }
            }
        });
        ListView list = listView.getRefreshableView();
        list.setLongClickable(true);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int pos, long id) {
                // pos counts the pull-to-refresh header as row 0, so row pos is programme pos - 1,
                // and programme pos, if it exists, is the one after it.
                currentProgram = epgData.getPrograms().get(pos - 1);
                long time = System.currentTimeMillis() / 1000;
                if (pos < epgData.getPrograms().size()) {
                    programEnd = epgData.getPrograms().get(pos).getStart();
                } else {
                    programEnd = currentProgram.getEnd();
                }
                // Both ends are strict. For example, with now 1000 s, a start of 900 s and a next
                // start of 1200 s, the programme is live; at exactly 900 s it is not live and not
                // yet "not started", so it falls through to the archive check.
                isLive = time > currentProgram.getStart() && time < programEnd;
                if (time < currentProgram.getStart()) {
                    showToast(getString(R.string.is_not_started), true);
                } else if (isLive || channel.hasArchive() && (currentProgram.getStart() > (time - channel.getArchiveHours() * 3600))) {
                    // A programme that is not live is always played as a recording. A live one
                    // counts as a recording only with an archive and more than 300000 ms (5
                    // minutes) since its start. Start is in seconds, hence the * 1000. One that
                    // started 10 minutes ago is therefore requested with gmt.
                    isRecorded = !isLive || isLive && channel.hasArchive() && (System.currentTimeMillis() - currentProgram.getStart() * 1000) > 300000;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cid", String.valueOf(channel.getId()));
                    if (isRecorded) {
                        params.put("gmt", String.valueOf(currentProgram.getStart()));
                    }
                    if (channel.isProtected()) {
                        params.put("protect_code", UserSettings.getInstance().getProtectCode());
                    }
                    // The link reply goes to responseHandler, not to onResponse, which only
                    // handles EPG replies.
                    LoadContentTask contentTask = new LoadContentTask(getActivity(), responseHandler, params, "channel", true);
                    contentTask.execute();
                } else {
                    showToast(getString(R.string.is_not_recorded), true);
                }

            }
        });
        programs = epgData.getPrograms();
        adapter = new ProgramAdapter(getActivity(), programs, channel.hasArchive(), channel.getArchiveHours());
        list.setAdapter(adapter);
        boolean match = false;
        long nextStart;
        // Seconds, matching the programme start times that the tap handler also compares in
        // seconds.
        long time = System.currentTimeMillis() / 1000;
        int i = 0;
        // Selects the programme airing now: start <= now < next start. The last programme has no
        // upper bound. Row 0 of the list is the pull-to-refresh header, so programme i is row i + 1.
        for (Program program : programs) {
            int index = i + 1;
            if (index < programs.size()) {
                nextStart = programs.get(index).getStart();
            } else {
                nextStart = Long.MAX_VALUE;
            }
            match = time >= program.getStart() && time < nextStart;
            if (match) {
                list.setSelection(i + 1);
                break;
            }
            i = index;
        }
    }

    /**
     * Receives the playback link requested by a row tap and opens it in the built-in player (0),
     * PlayerActivity (1) or any external app (other values), passing the last tapped programme's
     * details.
     */
    private ResponseListener responseHandler = new ResponseListener() {

        @Override
        public void onResponse(Object response, String error) {
            // The reply can arrive after the fragment has been detached, when getString and
            // startActivity can no longer be used.
            if (!isAdded()) {
                return;
            }
            if (!error.isEmpty()) {
                showToast(error, true);
                return;
            }
            MovieLink movieLink = (MovieLink) response;
            if (movieLink != null) {
                if (movieLink.getError() == null) {
                    // A URL of "protected" is treated as a request for the protect code, and
                    // nothing is played.
                    if (movieLink.getUrl().equals("protected")) {
                        showToast(getString(R.string.password_required), true);
                        return;
                    }

                    int playerChosen = prefs.getInt("playerChosen", 0);
                    Bundle channelInfo = new Bundle();
                    // players other than the built-in one get the URL without "/ts" and backslashes
                    if (playerChosen != 0) {
                        movieLink.setUrl(movieLink.getUrl().replace("/ts", "").replaceAll("\\\\", ""));
                    }
                    channelInfo.putString("path", movieLink.getUrl());
                    // gmt_next takes the programme's own end, not programEnd, which was taken from
                    // the next programme's start.
                    channelInfo.putLong("gmt", currentProgram.getStart());
                    channelInfo.putLong("gmt_next", currentProgram.getEnd());
                    channelInfo.putString("name", channel.getName());
                    channelInfo.putInt("cid", channel.getId());
                    channelInfo.putString("info", currentProgram.getInfo());
                    channelInfo.putBoolean("isLive", isLive);
                    channelInfo.putBoolean("isRecorded", isRecorded);
                    channelInfo.putBoolean("isVideo", true);
                    channelInfo.putBoolean("isProtected", channel.isProtected());

                    if (playerChosen == 0) {
                        Intent player = new Intent(getActivity(), VideoPlayerActivity.class);
                        player.putExtra("channel", channelInfo);
                        startActivity(player);
                    } else if (playerChosen == 1) {
                        Intent player = new Intent(getActivity(), PlayerActivity.class);
                        player.putExtra("channel", channelInfo);
                        startActivity(player);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(movieLink.getUrl()), "video/*");
                            startActivity(intent);
                        } catch (Exception ex) {
                            showToast(getString(R.string.mx_player_url), false);
                        }
                    }
                } else {
                    showToast(AppUtils.getErrorMessage(movieLink.getError(), getActivity()), true);
                }
            } else {
                showToast(getString(R.string.server_response_corr), true);
            }
        }
    };

    /**
     * Runs setupViews here because the fragment's view already exists, so findViewById calls on
     * getView() succeed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * Handles replies to fetchEpg. On success it shows the day and adds it to the cache under the
     * requested date. On an error or a bad reply it toasts. In every case it ends the refresh
     * indicator.
     */
    @Override
    public void onResponse(Object response, String error) {
        if (!isAdded()) {
            return;
        }
        EpgData data = null;
        if (!error.isEmpty()) {
            showToast(error, true);
        } else {
            data = (EpgData) response;
            if (data != null) {
                if (data.getError() == null) {
                    epgData = data;
                    // fromPrevious doubles as the slide direction, matching the toRight value that
                    // a cache hit would pass for the same move.
                    reloadEpg(fromPrevious);
                    List<ChannelEpg> channels;
                    // Appends to the day's list. The same channel could get a second entry, but
                    // findChannelIndex returns the first match.
                    if (epgCache.containsKey(currentDate)) {
                        channels = epgCache.get(currentDate);
                        channels.add(new ChannelEpg(channel.getId(), epgData));
                        epgCache.remove(currentDate);
                    } else {
                        channels = new ArrayList<ChannelEpg>();
                        channels.add(new ChannelEpg(channel.getId(), epgData));
                    }
                    epgCache.put(currentDate, channels);
                } else {
                    showToast(AppUtils.getErrorMessage(data.getError(), getActivity()), true);
                }
            } else {
                showToast(getString(R.string.server_response_corr), true);
            }
        }
        // A day that did not load is left again, so the date stays on the day shown.
        if (epgData != data) {
            // For example, if a previous-day fetch fails, fromPrevious is true, so nextDate moves
            // currentDate, selectedTime and the label forward again.
            currentDate = fromPrevious ? nextDate(currentDate, true) : previousDate(currentDate, true);
        }
        // Ends the indicator at once; on success reloadEpg's delayed runnable also ends it 500 ms
        // later.
        listView.onRefreshComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epg_layout, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d("EpgActivity", "setUserVisibleHint = " + isVisibleToUser);
    }

    /**
     * The arrows repeat the pull logic (previous slides right, next slides left), but first clear
     * changeFromPull so that reloadEpg animates the change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevDateClick:
                changeFromPull = false;
                int index = findChannelIndex(previousDate(currentDate, false), channel.getId());
                if (index == -1) {
                    fetchEpg(true, channel.getId(), true);
                } else {
                    currentDate = previousDate(currentDate, true);
                    epgData = epgCache.get(currentDate).get(index).getEpg();
                    reloadEpg(true);
                }
                break;
            case R.id.nextDateClick:
                changeFromPull = false;
                index = findChannelIndex(nextDate(currentDate, false), channel.getId());
                if (index == -1) {
                    fetchEpg(false, channel.getId(), true);
                } else {
                    currentDate = nextDate(currentDate, true);
                    epgData = epgCache.get(currentDate).get(index).getEpg();
                    reloadEpg(false);
                }
                break;
        }
    }


    /**
     * One cached day's EPG for one channel; a day's list in epgCache holds one of these per loaded
     * channel.
     */
    class ChannelEpg {

        private int channelId;
        private EpgData epg;

        public ChannelEpg(int id, EpgData data) {
            this.channelId = id;
            this.epg = data;
        }

        public int getChannelId() {
            return channelId;
        }

        public EpgData getEpg() {
            return epg;
        }

    }

}
