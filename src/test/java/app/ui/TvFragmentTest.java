/*
 * Drives the TV tab of the main activity under Robolectric against the stub server from
 * AppTestCase. openChannels signs in, keeps the activity controller for pause and resume, waits
 * for three channel groups and clears the request log. clickChannel and nextActivity click a child
 * row and take the activity it starts. openGuide opens a channel's programme guide with the right
 * arrow key. The tests cover list reloads, favourites, player choice, protected channels, guide
 * paging and its cache, archive playback and the large-screen layout. The preference playerChosen
 * selects the player, so tests reset it after use.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTestCase;
import app.util.AppUtils;
import iptv.model.Program;
import tv.brivira.activity.FragmentTabsPager;
import tv.brivira.activity.NewPlayerActivity;
import tv.brivira.activity.PlayerActivity;
import tv.brivira.activity.VideoPlayerActivity;
import tv.gudzontv.mobile.R;

public class TvFragmentTest extends AppTestCase {

    private ActivityController<FragmentTabsPager> controller;
    private FragmentTabsPager activity;
    private ExpandableListView list;

    private void openChannels() throws Exception {
        signIn("demo", "demo123");
        controller = Robolectric.buildActivity(FragmentTabsPager.class).setup();
        activity = controller.get();
        list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.tv_exp_list)).getRefreshableView();
        waitFor("the channels", () -> list.getExpandableListAdapter().getGroupCount() == 3);
        // Clearing the requests made while loading lets every test count its own requests from
        // zero.
        stub.requests().clear();
    }

    private void clickChannel(int group, int child) {
        // The group is expanded first so the child has a flat list position.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The row view is built through the adapter, so the click handler receives a real child
        // view and not null.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, flat, 0);
    }

    private Intent nextActivity() {
        waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Taking the intent off the shadow's queue means the next call waits for a newly started
        // activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSettingsChangeReloadsTheListOnResume() throws Exception {
        openChannels();
        // The flag is set while paused, so the resume triggers the reload, which then clears the
        // flag.
        controller.pause();
        AppUtils.setUpdateNeeded(true);
        controller.resume();
        waitFor("the reload", () -> !stub.requests().isEmpty());
        assertEquals("/api/json/channel_list", lastRequest("path"));
        assertFalse(AppUtils.isUpdateNeeded());
        stub.requests().clear();
        // A pull on the channel list sends the same channel_list request.
        pull(activity.findViewById(R.id.tv_exp_list), false);
        waitFor("the pull", () -> !stub.requests().isEmpty());
        assertEquals("/api/json/channel_list", lastRequest("path"));
    }

    @Test
    public void longPressAddsAndRemovesAFavourite() throws Exception {
        openChannels();
        Fragment tv = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.channels_fragment);
        // The menu targets child 1 of group 1. Item id 0 adds it to favourites and id 1 removes
        // it.
        final ExpandableListView.ExpandableListContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(1, 1), 0);
        RoboMenuItem add = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        assertTrue(tv.onContextItemSelected(add));
        // Adding stores "2" under favorites and puts that channel first in group 0. Deleting
        // empties both the preference and the group.
        assertEquals("2", prefs().getString("favorites", ""));
        assertEquals("Второй", ((iptv.model.ChannelGroup) list.getExpandableListAdapter().getGroup(0)).getChannels().get(0).getName());
        RoboMenuItem delete = new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        tv.onContextItemSelected(delete);
        assertEquals("", prefs().getString("favorites", ""));
        assertTrue(((iptv.model.ChannelGroup) list.getExpandableListAdapter().getGroup(0)).getChannels().isEmpty());
    }

    @Test
    public void aChannelPlaysInTheChosenPlayer() throws Exception {
        openChannels();
        clickChannel(1, 0);
        Intent player = nextActivity();
        // With no playerChosen set, a channel plays in VideoPlayerActivity with its stream path in
        // the channel bundle.
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(stub.url() + "/stream/1.ts", player.getBundleExtra("channel").getString("path"));

        // playerChosen 1 selects NewPlayerActivity. Value 2 sends an ACTION_VIEW intent that
        // carries the stream URL as its data.
        prefs().edit().putInt("playerChosen", 1).commit();
        clickChannel(1, 1);
        assertEquals(NewPlayerActivity.class.getName(), nextActivity().getComponent().getClassName());

        prefs().edit().putInt("playerChosen", 2).commit();
        clickChannel(1, 0);
        Intent other = nextActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(stub.url() + "/stream/1.ts", other.getDataString());
    }

    @Test
    public void aProtectedChannelAsksForTheCode() throws Exception {
        openChannels();
        // Child 1 of group 2 is protected. The code 9999 is sent as protect_code and refused,
        // nothing is stored and no activity starts.
        clickChannel(2, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ch_password)).setText("9999");
        dialog.findViewById(R.id.ch_remember).performClick();
        waitFor("the refusal", () -> "Требуется пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9999", lastRequest("protect_code"));
        assertEquals("", prefs().getString("protectedPass", "x"));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The second click shows the dialog again. With 1234, the channel plays from 4.ts.
        clickChannel(2, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ch_password)).setText("1234");
        dialog.findViewById(R.id.ch_remember).performClick();
        assertEquals(stub.url() + "/stream/4.ts", nextActivity().getBundleExtra("channel").getString("path"));
    }

    private EpgFragment openGuide(int group, int child) {
        list.expandGroup(group);
        // Selects the channel first. DPAD_RIGHT on the focused list then replaces the
        // channels_fragment content with the guide.
        clickChannelWithoutPlaying(group, child);
        list.requestFocus();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Fragment channels = activity.getSupportFragmentManager().getFragments().get(0);
        waitFor("the guide", () -> channels.getChildFragmentManager().findFragmentById(R.id.channels_fragment) instanceof EpgFragment);
        return (EpgFragment) channels.getChildFragmentManager().findFragmentById(R.id.channels_fragment);
    }

    private void clickChannelWithoutPlaying(int group, int child) {
        // playerChosen 2 routes the click to an external-app intent, which nextActivity consumes.
        // The preference is then removed and the requests cleared, so only the guide's requests
        // are counted.
        prefs().edit().putInt("playerChosen", 2).commit();
        clickChannel(group, child);
        nextActivity();
        prefs().edit().remove("playerChosen").commit();
        stub.requests().clear();
    }

    @Test
    public void theGuidePagesDaysAndCachesThem() throws Exception {
        openChannels();
        EpgFragment guide = openGuide(1, 0);
        ListView programmes = ((PullToRefreshListView) guide.getView().findViewById(R.id.ptr_listview)).getRefreshableView();
        // Time is in seconds, like programme start and end.
        long now = System.currentTimeMillis() / 1000;
        Program selected = (Program) programmes.getAdapter().getItem(programmes.getSelectedItemPosition());
        assertTrue(selected.getStart() <= now && now < selected.getEnd());
        assertEquals("Первый", ((TextView) guide.getView().findViewById(R.id.channel_name)).getText().toString());
        String today = ((TextView) guide.getView().findViewById(R.id.date)).getText().toString();
        // The first request after the guide opens carries today's start as dtime.
        long todayStart = Long.parseLong(stub.requests().get(0).get("dtime"));

        guide.getView().findViewById(R.id.nextDateClick).performClick();
        waitFor("the next day", () -> stub.requests().size() == 2);
        // The next day is requested as todayStart + 86400.
        assertEquals(todayStart + 86400, Long.parseLong(lastRequest("dtime")));
        waitFor("the new label", () -> !today.equals(((TextView) guide.getView().findViewById(R.id.date)).getText().toString()));
        guide.getView().findViewById(R.id.prevDateClick).performClick();
        waitFor("today again", () -> stub.requests().size() == 3);
        // A pull from the end moves to the next day, which is already loaded, so no request goes
        // out. A second pull needs the day after, todayStart + 172800.
        pull(guide.getView().findViewById(R.id.ptr_listview), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the next day comes from the cache", 3, stub.requests().size());
        pull(guide.getView().findViewById(R.id.ptr_listview), true);
        waitFor("the day after", () -> stub.requests().size() == 4);
        assertEquals(todayStart + 2 * 86400, Long.parseLong(lastRequest("dtime")));

        // Pointing the API base at the stub's stream path makes the next day unreadable and shows
        // the error toast.
        data.ApiClient.baseUrl = stub.url() + "/stream";
        guide.getView().findViewById(R.id.nextDateClick).performClick();
        waitFor("the unreadable day", () -> "Неверный ответ сервера".equals(ShadowToast.getTextOfLatestToast()));
        // The day still shown keeps answering clicks; its programme 1 has not started.
        programmes.performItemClick(null, 1, 0);
        assertEquals("the day shown still answers", "Передача ещё не началась", ShadowToast.getTextOfLatestToast());
    }

    private ListView dayList(EpgFragment guide, int arrow) {
        TextView date = guide.getView().findViewById(R.id.date);
        String before = date.getText().toString();
        guide.getView().findViewById(arrow).performClick();
        waitFor("the day", () -> !before.equals(date.getText().toString()));
        // After the label changes, the main looper runs one more second so the new day's list is
        // in place before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return ((PullToRefreshListView) guide.getView().findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    @Test
    public void programmesPlayFromTheGuideWhenTheyCan() throws Exception {
        openChannels();
        EpgFragment guide = openGuide(1, 0);
        ListView programmes = ((PullToRefreshListView) guide.getView().findViewById(R.id.ptr_listview)).getRefreshableView();
        prefs().edit().putInt("playerChosen", 1).commit();
        // The selected programme is the one running now, and with playerChosen 1 it plays in
        // PlayerActivity.
        programmes.performItemClick(null, programmes.getSelectedItemPosition(), 0);
        assertEquals(PlayerActivity.class.getName(), nextActivity().getComponent().getClassName());
        prefs().edit().remove("playerChosen").commit();

        // The list has the pull-to-refresh header first: programme n is row n + 1.
        dayList(guide, R.id.nextDateClick).performItemClick(null, 1, 0);
        // A programme on the next day has not started, so clicking it only shows a toast.
        assertEquals("Передача ещё не началась", ShadowToast.getTextOfLatestToast());

        // Two steps back from the next day reach yesterday. Its first programme plays in
        // VideoPlayerActivity, requested with its start as gmt, which also ends the stream path as
        // ?gmt=start.
        dayList(guide, R.id.prevDateClick);
        programmes = dayList(guide, R.id.prevDateClick);
        stub.requests().clear();
        programmes.performItemClick(null, 1, 0);
        Intent player = nextActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        Program first = (Program) programmes.getAdapter().getItem(1);
        assertEquals(String.valueOf(first.getStart()), lastRequest("gmt"));
        assertTrue(player.getBundleExtra("channel").getString("path").endsWith("?gmt=" + first.getStart()));
    }

    @Test
    public void aChannelWithoutArchiveRefusesPastProgrammes() throws Exception {
        openChannels();
        EpgFragment guide = openGuide(1, 1);
        // Child 1 of group 1 answers a click on yesterday's programme with the not-recorded toast
        // and starts nothing.
        dayList(guide, R.id.prevDateClick).performItemClick(null, 1, 0);
        assertEquals("Передача не записана", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "large")
    public void largeScreensShowTheDateHeaderAndTheGuideBeside() throws Exception {
        openChannels();
        TextView date = activity.findViewById(R.id.full_date);
        String today = date.getText().toString();
        // On a large screen, the full_date header shows today's day of the month.
        assertTrue(today, today.contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH))));
        clickChannelWithoutPlaying(1, 0);
        list.requestFocus();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Fragment channels = activity.getSupportFragmentManager().getFragments().get(0);
        // The guide opens in the channels_epg_fragment container while TvFragment stays in
        // channels_fragment.
        waitFor("the guide beside the list", () -> channels.getChildFragmentManager().findFragmentById(R.id.channels_epg_fragment) instanceof EpgFragment);
        assertTrue(channels.getChildFragmentManager().findFragmentById(R.id.channels_fragment) instanceof TvFragment);
        // The activity's next-date arrow drives the guide, and the header label follows it.
        activity.findViewById(R.id.nextDateClick).performClick();
        waitFor("the header follows the guide", () -> !today.equals(date.getText().toString()));
    }
}
