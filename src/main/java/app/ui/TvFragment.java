/*
 * Shows the channel list as a pull-to-refresh expandable list whose first group is a favorites
 * group built from the stored favorite ids, and opens a player or the EPG for the chosen channel.
 * setupList requests the channel list unless saved state restored it, and groupsCallback refills
 * channelGroups in place, because the adapter holds that same list. A tapped channel becomes
 * currentChannel and goes through requestChannelUrl, after a protect-code dialog when needed, and
 * channelCallback then starts a player. The D-pad right key or onChildPlayClick go through
 * requestEpg and epgCallback to EpgFragment. The callbacks read currentChannel, so it must be set
 * before each request.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.adapter.ChannelListAdapter;
import app.listener.ResponseListener;
import iptv.model.Channel;
import iptv.model.ChannelGroup;
import iptv.model.ChannelInfo;
import iptv.model.EpgData;
import iptv.model.GroupsResult;
import iptv.model.MovieLink;
import app.network.EpgRequest;
import app.network.LoadContentTask;
import app.network.ChannelListRequest;
import app.settings.UserSettings;
import app.util.AppUtils;
import app.util.Logger;
import tv.gudzontv.mobile.R;
import tv.brivira.activity.NewPlayerActivity;
import tv.brivira.activity.VideoPlayerActivity;

/**
 * Displays all tv channels with epg
 */
public class TvFragment extends BaseFragment
{
    /**
     * Pull-to-refresh wrapper; pulling it calls requestChannels, and groupsCallback ends the
     * refresh spinner.
     */
    private PullToRefreshExpandableListView refreshList;
    /**
     * The list inside refreshList, obtained in setupList; it carries the click, expand, key and
     * context-menu handlers.
     */
    private ExpandableListView expandableList;
    private ChannelListAdapter channelAdapter;

    /**
     * Last channel-list response, or the copy restored from saved state; loadChannelGroups reads
     * its groups, and onSaveInstanceState saves it only when it is non-null.
     */
    private GroupsResult tvData;
    final int SECTION_ALL = 0;
    final int MENU_ADD = 0;
    final int MENU_DELETE = 1;
    final int VIEW_MODE_CHANNEL = 3;
    final int VIEW_MODE_EPG = 4;
    final int VIEW_MODE_PLAYER = 5;
    /**
     * Channel that the next URL or EPG request refers to; it starts as an empty Channel so the
     * callbacks never read null, and it is replaced on a tap, a play click or a list load.
     */
    private Channel currentChannel = new Channel();

    /**
     * Backing list of the adapter: index 0 is the favorites group, followed by the server groups.
     * After setupList it is cleared and refilled in place rather than reassigned, because the
     * adapter keeps this reference.
     */
    private List<ChannelGroup> channelGroups = new ArrayList<>();

    // Password dialog
    private AlertDialog protectedDialog;
    private EditText passwordField;

    /**
     * True when the activity shows a visible EPG container beside the list; showEpgFragment then
     * fills that container instead of replacing this fragment.
     */
    private boolean hasEpgPane;

    /**
     * Date string of the latest EPG request, passed on to EpgFragment as its date argument.
     */
    private String selectedDate;

    /**
     * The IPTV preferences, read for the player choice and the one-section setting.
     */
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d("TVFragment", "onCreateView");
        return inflater.inflate(R.layout.tv_fragment, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
    }

    /**
     * Handles the channel-list response. The error string must be non-null, and an empty one means
     * success. A result without an error replaces the groups, while any failure only shows a toast
     * and keeps the current list.
     */
    private ResponseListener groupsCallback = new ResponseListener()
    {
        @Override
        public void onResponse(final Object obj, final String error)
        {
            // The response can arrive after the fragment is detached, when getString and the list
            // views are not to be used.
            if (!isAdded())
            {
                return;
            }

            // Stops the pull-to-refresh spinner on both success and failure.
            refreshList.onRefreshComplete();

            if (!error.isEmpty())
            {
                showToast(error, true);
            }
            else
            {
                tvData = (GroupsResult) obj;

                String message;

                if (tvData != null)
                {
                    if (tvData.getError() == null)
                    {
                        // Collapses every old group first, so no expanded state carries over to
                        // groups at the same positions in the new list.
                        for (int i = 0; i < channelAdapter.getGroupCount(); i++)
                        {
                            expandableList.collapseGroup(i);
                        }
                        // Cleared in place so the adapter's reference stays valid;
                        // loadChannelGroups then rebuilds the favorites group plus the server
                        // groups.
                        channelGroups.clear();
                        loadChannelGroups();
                        channelAdapter.notifyDataSetChanged();
                        return;
                    }
                    else
                    {
                        message = AppUtils.getErrorMessage(tvData.getError(), getActivity());
                    }
                }
                else
                {
                    message = getString(R.string.server_response_corr);
                }

                showToast(message, true);
            }
        }
    };

    /**
     * Builds the favorites group at index 0 from the stored ids and appends the server groups
     * after it, then expands one group and makes its first channel current. It needs tvData with
     * groups and must run while attached.
     */
    private void loadChannelGroups()
    {
        if (!isAdded())
        {
            return;
        }

        List<Integer> favIds = UserSettings.getInstance().getFavorites();
        ChannelGroup favoriteGroup = new ChannelGroup();
        favoriteGroup.setId(0);
        favoriteGroup.setName(getString(R.string.favorite));
        channelGroups.add(favoriteGroup);
        // Ids are matched in stored order across every group, so favorites appear in that order,
        // and a channel listed in two groups is added once per group it appears in. Ids with no
        // match are skipped.
        for (Integer id : favIds)
        {
            for (ChannelGroup channelGroup : tvData.getGroups())
            {
                for (Channel channel : channelGroup.getChannels())
                {
                    if (channel.getId() == id)
                    {
                        favoriteGroup.getChannels().add(channel);
                    }
                }
            }
        }
        channelGroups.addAll(tvData.getGroups());

        // expand favorites, or the first regular group when there are no favorites
        int firstGroupIndex = favIds.size() == 0 ? 1 : 0;
        // Expanding runs the group-expand listener set in setupList, which builds logo URLs for
        // that group and may collapse the others.
        expandableList.expandGroup(firstGroupIndex);
        // An empty group leaves currentChannel as it was.
        if (channelGroups.get(firstGroupIndex).getChannels().size() != 0)
        {
            currentChannel = channelGroups.get(firstGroupIndex).getChannels().get(0);
            channelAdapter.setCurrentChannel(currentChannel);
        }
    }

    /**
     * Callback method for channel URL request
     */
    private ResponseListener channelCallback = new ResponseListener()
    {
        // Turns a stream-URL response into a player launch for currentChannel, or into a toast on
        // error.
        @Override
        public void onResponse(final Object obj, final String error)
        {
            if (!isAdded())
            {
                return;
            }

            if (!error.isEmpty())
            {
                showToast(error, true);
                return;
            }
            else
            {
                MovieLink movie = (MovieLink) obj;

                String message;

                if (movie != null)
                {
                    if (movie.getError() == null)
                    {
                        // The server answers with the literal url "protected" instead of a stream
                        // URL; the toast asks for a password, and clearing the stored code makes
                        // the next tap on a protected channel show the code dialog again.
                        if (movie.getUrl().equals("protected"))
                        {
                            showToast(getString(R.string.password_required), true);

                            UserSettings.getInstance().setProtectCode("");

                            return;
                        }

                        // The default 0 selects the built-in VideoPlayerActivity, 1 selects
                        // NewPlayerActivity, and any other value hands the stream to an external
                        // app. The last two apply only to video channels, those with video flag 1.
                        int playerChosen = prefs.getInt("playerChosen", 0);
                        
                        Intent intent = null;
                        Bundle extras = new Bundle();

                        if (playerChosen != 0)
                        {
                            movie.setUrl(movie.getUrl().replace("/ts", "").replaceAll("\\\\", ""));
                        }

                        // Both in-app players receive this same bundle under the "channel" extra;
                        // the EPG times and flags come from currentChannel, not from the response.
                        extras.putString("path", movie.getUrl());
                        extras.putLong("gmt", currentChannel.getEpgStart());
                        extras.putLong("gmt_next", currentChannel.getEpgEnd());
                        extras.putInt("cid", currentChannel.getId());
                        extras.putString("info", currentChannel.getInfo());
                        extras.putString("name", currentChannel.getName());
                        extras.putBoolean("isLive", true);
                        extras.putBoolean("isVideo", currentChannel.getVideoFlag() == 1);
                        extras.putBoolean("isProtected", currentChannel.isProtected());

                        if (playerChosen != 0 && currentChannel.getVideoFlag() == 1)
                        {
                            if (playerChosen == 1)
                            {
                                intent = new Intent(getActivity(), NewPlayerActivity.class);
                                intent.putExtra("channel", extras);

                                startActivity(intent);
                            }
                            else
                            {
                                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                                externalIntent.putExtra("itemTitle", currentChannel.getInfo());
                                externalIntent.putExtra("title", currentChannel.getInfo());
                                externalIntent.setDataAndType(Uri.parse(movie.getUrl()), "video/*");

                                // The query below only logs the matching apps; it does not change
                                // which app opens.
                                int playerCount = 0;

                                PackageManager packageManager = getActivity().getPackageManager();
                                List<ResolveInfo> list = packageManager.queryIntentActivities(externalIntent, 0);
                                for (ResolveInfo resolveInfo : list)
                                {
                                    ++playerCount;
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    String className = resolveInfo.activityInfo.name;
                                    Logger.d("BaseFragment", "Player N " + playerCount + " packageName: " + packageName + " className: " + className + " data:" + resolveInfo.toString());
                                }

                                startActivity(externalIntent);
                            }
                        }
                        else 
                        {
                            // Used when playerChosen is 0 or when the channel is not flagged as
                            // video.
                            intent = new Intent(getActivity(), VideoPlayerActivity.class);
                            intent.putExtra("channel", extras);

                            startActivity(intent);
                        }

                        return;
                    }
                    else
                    {
                        message = AppUtils.getErrorMessage(movie.getError(), getActivity());
                    }
                }
                else
                {
                    message = getString(R.string.server_response_corr);
                }

                showToast(message, true);
            }
        }
    };

    /**
     * Decides the layout mode, restores the last list from saved state and then builds the list.
     * The restore must come before setupList so that the adapter wraps the restored groups and no
     * request is sent.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        Logger.d("TVFragment", "onActivityCreated");
        
        super.onActivityCreated(savedInstanceState);

        View epgFrame = getActivity().findViewById(R.id.channels_epg_fragment);
        // A container that exists but is hidden counts as no pane.
        hasEpgPane = epgFrame != null && epgFrame.getVisibility() == View.VISIBLE;

        // tvData and the groups are saved together, so checking one key covers both.
        if (savedInstanceState != null && savedInstanceState.containsKey("tvData"))
        {
            tvData = (GroupsResult) savedInstanceState.getSerializable("tvData");
            channelGroups = (List<ChannelGroup>) savedInstanceState.getSerializable("groups");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("orientation"))
        {
            // Re-applies the orientation value stored by onSaveInstanceState.
            getActivity().setRequestedOrientation(savedInstanceState.getInt("orientation"));
        }

        setupList();
    }

    /**
     * Handle long item click
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // The position is packed; its group and child parts index channelGroups directly, in the
        // same order the adapter shows.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();

        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

        Channel channel = channelGroups.get(groupPos).getChannels().get(childPos);

        // A set drops duplicate ids; the stored list is rebuilt from it, so after a change its
        // order follows the HashSet and not the earlier order.
        Set<Integer> favIds = new HashSet<>(UserSettings.getInstance().getFavorites());
        List<Integer> ids = new ArrayList<>();

        switch (item.getItemId())
        {
            case MENU_DELETE:
                favIds.remove(channel.getId());

                ids.addAll(favIds);
                UserSettings.getInstance().setFavorites(ids);

                // remove from favorite channel group
                channelGroups.get(0).getChannels().remove(channel);

                break;
            case MENU_ADD:
                favIds.add(channel.getId());

                ids.addAll(favIds);
                UserSettings.getInstance().setFavorites(ids);

                // add to favorite channel group
                channelGroups.get(0).getChannels().add(channel);
                break;
            default:
                // Other menu ids are left to the base class.
                return super.onContextItemSelected(item);
        }

        // Refreshes the list so the favorites group shows the change.
        channelAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Prepare context menu view
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // Only channel rows get a menu; group headers and other views get none.
        if (v == expandableList && type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            Channel channel = channelGroups.get(groupPos).getChannels().get(childPos);
            menu.setHeaderTitle(channel.getName());

            Set<Integer> favIds = new HashSet<>(UserSettings.getInstance().getFavorites());

            // Offers exactly one entry, delete when the channel is already a favorite and add
            // otherwise, using the ids that onContextItemSelected switches on.
            if (favIds.contains(channel.getId()))
            {
                menu.add(0, MENU_DELETE, 1, getString(R.string.favorite_delete));
            }
            else
            {
                menu.add(0, MENU_ADD, 0, getString(R.string.favorite_add));
            }
        }
    }

    /**
     * Setup TV list view and register its listeners
     */
    private void setupList()
    {
        // Private preferences file shared by the player choice, the section setting and the autoIn
        // flag.
        prefs = getActivity().getSharedPreferences("IPTV", Context.MODE_PRIVATE);

        refreshList = (PullToRefreshExpandableListView) getView().findViewById(R.id.tv_exp_list);

        // When onActivityCreated restored tvData with groups, no request is sent and the restored
        // groups are shown.
        if (tvData == null || tvData.getGroups() == null) // not loaded from cache
        {
            requestChannels();
        }

        // Stores autoIn as true once, on the first run; an existing value is never overwritten
        // here.
        if (!prefs.contains("autoIn"))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("autoIn", true);
            editor.commit();
        }

        // The adapter keeps a reference to channelGroups, so every later change to that list must
        // be followed by notifyDataSetChanged.
        channelAdapter = new ChannelListAdapter(getActivity(), this, channelGroups);

        refreshList.setOnRefreshListener(new OnRefreshListener<ExpandableListView>()
        {

            @Override
            public void onRefresh(final PullToRefreshBase<ExpandableListView> refreshView)
            {
                requestChannels();
            }
        });

        expandableList = refreshList.getRefreshableView();
        // Single choice mode keeps one highlighted row for the current channel.
        expandableList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        expandableList.setSelector(R.drawable.tv_selector);
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @SuppressLint("InflateParams")
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id)
            {
                // Marks the tapped row and makes its channel current before any request, since
                // channelCallback reads currentChannel.
                v.setSelected(true);

                currentChannel = channelGroups.get(groupPosition).getChannels().get(childPosition);
                channelAdapter.setCurrentChannel(currentChannel);

                // A protected channel asks for the code only when none is stored; with a stored
                // code, or for an unprotected channel, the URL is requested at once.
                if (currentChannel.isProtected() && UserSettings.getInstance().getProtectCode().isEmpty())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View container = inflater.inflate(R.layout.change_settings_protected_dialog, null);

                    builder.setView(container);

                    // Kept in a field so that the cancel and remember handlers can close it.
                    protectedDialog = builder.create(); // save for dismiss

                    passwordField = (EditText) container.findViewById(R.id.ch_password);
                    TextView cancel = (TextView) container.findViewById(R.id.ch_cancel);

                    passwordField.requestFocus();

                    final Configuration config = getResources().getConfiguration();

                    // Force open keyboard only in portrait mode
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        // The keyboard toggle waits 100 ms so the dialog window exists first. It
                        // runs on the main thread, with no timer thread left behind.
                        passwordField.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInputFromWindow(passwordField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }, 100L);
                    }

                    cancel.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(final View view)
                        {
                            // Cancelling stores nothing and sends no request, so the channel does
                            // not play.
                            protectedDialog.cancel();
                        }
                    });

                    TextView remember = (TextView) container.findViewById(R.id.ch_remember);

                    // The remember action stores the code, closes the dialog and requests the URL.
                    remember.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(final View view)
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard that was forced open for the password field.
                            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                            // The entered code is stored before the request, because
                            // requestChannelUrl reads it from UserSettings. An empty entry is
                            // stored as-is.
                            UserSettings.getInstance().setProtectCode(passwordField.getText().toString());

                            protectedDialog.dismiss();

                            requestChannelUrl(currentChannel);
                        }

                    });

                    protectedDialog.show();
                }
                else {
                    requestChannelUrl(currentChannel);
                }

                return false;
            }
        });

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(final int groupPosition)
            {
                // Logo URLs are rebuilt from the icon path on each expansion, so icon "ico/7.gif"
                // becomes the host string plus "logo/sml/1/7.2.png". Repeating this gives the same
                // result, because the icon itself is not changed.
                List<Channel> channels = channelGroups.get(groupPosition).getChannels();
                for (Channel channel : channels)
                {
                    channel.setLogoUrl(getString(R.string.host) + channel.getIcon().replace("ico/", "logo/sml/1/").replace(".gif", ".2.png"));
                }

                for (int i = 0; i < channelAdapter.getGroupCount(); i++)
                {
                    // With "oneSection" on, which is the default, every other group collapses so
                    // that only one is open at a time.
                    if (i != groupPosition && prefs.getBoolean("oneSection", true))
                    {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        });

        expandableList.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // The D-pad right key opens the EPG of currentChannel and consumes the key; other
                // keys pass on.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    Logger.d("BaseFragment", "KeyEvent.KEYCODE_DPAD_RIGHT");
                    
                    requestEpg();
                    
                    return true;
                }
                return false;
            }
        });

        // Needed so that long presses reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(expandableList);

        expandableList.setAdapter(channelAdapter);
    }

    /**
     * Sends channel list request
     */
    private void requestChannels()
    {
        Map<String, String> params = new HashMap<>();
        params.put("show", "");

        // The answer goes to groupsCallback, which refills channelGroups.
        new ChannelListRequest(getActivity(), params, groupsCallback).execute();
    }

    /**
     * Requests the stream URL of the given channel, with the protect code for protected channels
     */
    private void requestChannelUrl(Channel channel)
    {
        // Callers pass currentChannel, so the id and the protected flag refer to the same channel.
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(currentChannel.getId()));
        if (channel.isProtected())
        {
            // The stored code is sent only for protected channels; it may be empty when the dialog
            // was confirmed with no input.
            params.put("protect_code", UserSettings.getInstance().getProtectCode());
        }

        // The result goes to channelCallback.
        new LoadContentTask(getActivity(), channelCallback, params, "channel", true).execute();
    }

    /**
     * Requests selected channel EPG
     */
    private void requestEpg()
    {
        // Locale.UK fixes the digits, so the six-digit day-month-year string does not depend on
        // the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.UK);
        // Today's date is kept in the field so that epgCallback can pass the same date on to
        // EpgFragment.
        selectedDate = sdf.format(System.currentTimeMillis());

        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(currentChannel.getId()));
        // dtime is the date string converted to milliseconds and then to seconds by AppUtils.
        params.put("dtime", String.valueOf(AppUtils.millisToSeconds(AppUtils.dateToMillis(selectedDate))));
        params.put("ifp", String.valueOf(0));
        params.put("adjust_timeshift", "");

        new EpgRequest(getActivity(), epgCallback, params, true).execute();
    }

    /**
     * Create epg fragment, pass arguments and show
     */
    private void showEpgFragment(Bundle args)
    {
        // With a side pane the EPG replaces that pane's content without a back-stack entry;
        // otherwise it replaces this fragment in its own container and is added to the back stack
        // under "tv", so Back returns to the list.
        EpgFragment epgFragment = new EpgFragment();
        epgFragment.setArguments(args);

        // When the fragment is detached there is no manager, and nothing is shown.
        if (getFragmentManager() == null)
        {
            return;
        }

        (hasEpgPane
                ? getFragmentManager().beginTransaction().replace(R.id.channels_epg_fragment, epgFragment)
                : getFragmentManager().beginTransaction().replace(getId(), epgFragment).addToBackStack("tv")).commit();
    }

    /**
     * Plays through the EPG: makes the given row current and requests its EPG instead of a stream
     * URL.
     */
    public void onChildPlayClick(final int group, final int child)
    {
        Logger.d("TVFragment", "onChildPlayClick");
        
        currentChannel = channelGroups.get(group).getChannels().get(child);

        requestEpg();
    }

    /**
     * Callback method for the channel EPG request
     */
    private ResponseListener epgCallback = new ResponseListener()
    {
        // Copies currentChannel into a ChannelInfo and passes it, the EPG data and selectedDate to
        // showEpgFragment; errors become toasts.
        @Override
        public void onResponse(final Object obj, final String error)
        {
            if (!isAdded())
            {
                return;
            }

            if (!error.isEmpty())
            {
                showToast(error, true);
            }
            else
            {
                EpgData epg = (EpgData) obj;

                if (epg != null)
                {
                    if (epg.getError() == null)
                    {
                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.setId(currentChannel.getId());
                        channelInfo.setNumber(currentChannel.getNumber());
                        channelInfo.setName(currentChannel.getName());
                        channelInfo.setProgram(currentChannel.getInfo());
                        channelInfo.setArchive(currentChannel.getArchive());
                        channelInfo.setProtected(currentChannel.isProtected());
                        channelInfo.setLogoUrl(currentChannel.getLogoUrl());
                        channelInfo.setArchiveHours(currentChannel.getArchiveHours());

                        Bundle starterExtras = new Bundle();
                        starterExtras.putSerializable("epg", epg);
                        starterExtras.putString("date", selectedDate);
                        starterExtras.putSerializable("channel", channelInfo);

                        showEpgFragment(starterExtras);
                    }
                    else
                    {
                        showToast(AppUtils.getErrorMessage(epg.getError(), getActivity()), true);
                    }
                }
                else
                {
                    showToast(getString(R.string.server_response_corr), true);
                }
            }
        }
    };

    /**
     * Saves the orientation every time but the list data only once it is loaded, matching the
     * checks in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        Logger.d("TVFragment", "onSaveInstanceState");
        
        super.onSaveInstanceState(outState);
        outState.putInt("orientation", getResources().getConfiguration().orientation);
        if (tvData != null)
        {
            outState.putSerializable("tvData", tvData);
            // The cast holds because the list is either the ArrayList created here or the list
            // restored from this same kind of bundle.
            outState.putSerializable("groups", (Serializable) channelGroups);
        }
    }

    @Override
    public void onResume()
    {
        Logger.d("TVFragment", "onResume");
        
        // A pending update flag forces one reload and is cleared at once, so later resumes do not
        // reload. onActivityCreated has already built the list by now, so groupsCallback finds its
        // views.
        if (AppUtils.isUpdateNeeded())
        {
            requestChannels();
            AppUtils.setUpdateNeeded(false);
        }
        super.onResume();
    }
}
