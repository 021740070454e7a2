/*
 * Builds the main screen from three action-bar tabs (channels, movies, settings) backed by a
 * ViewPager. TabsAdapter listens to both the tabs and the pager and keeps them in step. The
 * selected tab index is saved under "tab" and reselected once the tabs are rebuilt. A back press
 * first goes to the child back stack of the current page's fragment; when that stack is empty, a
 * second press within three seconds closes the activity.
 */
package tv.brivira.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.ui.ChannelsFragment;
import app.ui.OptionsFragment;
import app.ui.VideoFragment;

import app.base.BaseActivity;

import app.util.AppUtils;

import tv.gudzontv.mobile.R;

public class FragmentTabsPager extends BaseActivity {
    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;
    /**
     * Time of the previous back press in milliseconds; it starts at zero, so the first press can
     * never finish the activity.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        AppUtils.init(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

        setContentView(R.layout.fragment_tabs_pager_layout);

        viewPager = (ViewPager) findViewById(R.id.pager);

        tabsAdapter = new TabsAdapter(this, viewPager);
        tabsAdapter.addTab(actionBar.newTab().setText(getString(R.string.tv_tab)),
                ChannelsFragment.class, null);
        tabsAdapter.addTab(actionBar.newTab().setText(getString(R.string.movies_tab)),
                VideoFragment.class, null);
        tabsAdapter.addTab(actionBar.newTab().setText(getString(R.string.tab_settings)),
                OptionsFragment.class, null);

        // Restoring runs only after all three tabs exist, because selecting a saved index such as
        // 2 needs that tab to be present already.
        if (savedInstanceState != null) {
            int savedItem = savedInstanceState.getInt("tab");
            getSupportActionBar().setSelectedNavigationItem(savedItem);
        }

    }

    @Override
    public void onBackPressed() {
        // The page fragment is found by the tag recorded in instantiateItem; if that position was
        // never instantiated, the lookup gives null and the default back behaviour runs.
        Fragment parent = tabsAdapter.findFragmentAt(getSupportFragmentManager(), getSupportActionBar().getSelectedNavigationIndex());

        if (parent == null) {
            super.onBackPressed();
        } else if (parent.getView() != null) {
            if (!parent.getChildFragmentManager().popBackStackImmediate()) {
                // Example: after a press recorded at t=10000 ms, a press at 12500 ms gives 13000 >
                // 12500 and finishes; a press at 14000 ms only shows the toast and restarts the
                // window.
                if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Recorded on every press, including ones handled by a child pop, so the three-second
        // window always counts from the latest press.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
    }

    public static class TabsAdapter extends FragmentPagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
        private final Context activity;
        private final ActionBar actionBar;
        private final ViewPager pager;
        /**
         * An index in this list is both the pager position and the action-bar tab index, since
         * addTab appends to both in the same order.
         */
        private final List<TabInfo> tabs = new ArrayList<TabInfo>();
        /**
         * Maps each pager position to the tag the FragmentManager gave its fragment;
         * instantiateItem fills it and findFragmentAt reads it.
         */
        private final SparseArray<String> fragmentTags = new SparseArray<>();

        static final class TabInfo {
            private final Class<?> fragmentClass;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                fragmentClass = _class;
                args = _args;
            }
        }

        public TabsAdapter(BaseActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            actionBar = activity.getSupportActionBar();
            this.activity = activity;
            this.pager = pager;
            this.pager.setAdapter(this);
            this.pager.setOnPageChangeListener(this);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // FragmentPagerAdapter calls this only when no fragment with the position's tag is in
            // the manager yet, so each call creates a new instance from the stored class name and
            // arguments.
            return Fragment.instantiate(activity, info.fragmentClass.getName(), info.args);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // When swiping between pages, select the corresponding tab.
            actionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // When the given tab is selected, switch to the corresponding page
            // in the ViewPager.
            int position = actionBar.getSelectedNavigationIndex();
            pager.setCurrentItem(position);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        public void addTab(ActionBar.Tab tab, Class<?> _class,
                           Bundle args) {
            String tag = (String) tab.getTag();
            tab.setTabListener(this);
            // The info is appended before actionBar.addTab, which selects the first tab added and
            // so triggers onTabSelected; by then the page count already includes it.
            TabInfo info = new TabInfo(tag, _class, args);
            tabs.add(info);
            actionBar.addTab(tab);
            this.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            // super may return a fragment the manager restored rather than one from getItem;
            // either way its tag is recorded for this position.
            if (result instanceof Fragment) {
                Fragment fragment = (Fragment) result;
                String tag = fragment.getTag();
                fragmentTags.put(position, tag);
            }
            return result;
        }

        public Fragment findFragmentAt(FragmentManager fm, int position) {
            String tag = fragmentTags.get(position);
            if (tag == null) {
                return null;
            }
            if (fm == null) {
                return null;
            }
            return fm.findFragmentByTag(tag);
        }

    }

}
