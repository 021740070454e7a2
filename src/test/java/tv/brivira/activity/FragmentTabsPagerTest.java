/*
 * Robolectric tests for the tabbed main screen, run after signing in through AppTestCase. The
 * first test checks that the action bar tabs and the view pager follow each other in both
 * directions and that back must be pressed twice to leave. The second test checks the channel
 * list, which loads asynchronously from the stub and is polled until its groups appear. It expects
 * a favourites group first and at most one group expanded at a time.
 */
package tv.brivira.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.AppTestCase;
import tv.gudzontv.mobile.R;

public class FragmentTabsPagerTest extends AppTestCase {

    @Test
    public void tabsFollowThePagerAndBackTwiceExits() throws Exception {
        signIn("demo", "demo123");
        ActivityController<FragmentTabsPager> controller = Robolectric.buildActivity(FragmentTabsPager.class).setup();
        FragmentTabsPager activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Three tabs are expected, with the second tab's text checked.
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertEquals("Фильмы", activity.getSupportActionBar().getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting a tab moves the pager at once. A pager change reaches the tab selection only
        // after the looper idles.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

        // The first back press keeps the activity and shows a toast. The second press, made while
        // that prompt is still current, finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Нажмите «Назад» ещё раз для выхода", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelListShowsFavouritesFirstAndOneGroupOpen() throws Exception {
        signIn("demo", "demo123");
        // The stored favourites value "3" is expected to produce a favourites group at index 0
        // whose first channel is checked below.
        prefs().edit().putString("favorites", "3").commit();
        FragmentTabsPager activity = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        ExpandableListView list = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                activity.findViewById(R.id.tv_exp_list)).getRefreshableView();
        // The adapter fills in asynchronously, so the test waits until all three groups are
        // present.
        waitFor("the channels", () -> list.getExpandableListAdapter().getGroupCount() == 3);
        iptv.model.ChannelGroup favourites = (iptv.model.ChannelGroup) list.getExpandableListAdapter().getGroup(0);
        assertEquals("Избранное", favourites.getName());
        assertEquals("Мульт", favourites.getChannels().get(0).getName());
        assertTrue(list.isGroupExpanded(0));
        // Expanding group 1 is expected to collapse the group that was open.
        list.expandGroup(1);
        assertFalse("one group open at a time", list.isGroupExpanded(0));
        // Group 1 is the first group after favourites. Its first child is checked for its built
        // logo address and for non-null programme info.
        iptv.model.Channel first = (iptv.model.Channel) list.getExpandableListAdapter().getChild(1, 0);
        assertEquals("http://localhost:8080/logo/sml/1/1.2.png", first.getLogoUrl());
        assertNotNull(first.getInfo());
    }
}
