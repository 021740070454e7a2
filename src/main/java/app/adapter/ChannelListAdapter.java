/*
 * Feeds an expandable list whose groups are ChannelGroup entries and whose children are each
 * group's channels, all read live from the list passed in. Group rows show the group name. Channel
 * rows show name, info and a logo fetched through the shared image loader, with the options and
 * listener from UserSettings. setCurrentChannel stores the playing channel and redraws, and
 * getChildView then marks the row whose id matches it. Each row's guide button reports the row's
 * group and child positions back to the fragment.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.settings.UserSettings;
import app.ui.TvFragment;
import iptv.model.Channel;
import iptv.model.ChannelGroup;
import tv.gudzontv.mobile.R;

/**
 * Channel groups and their channels: logo, name and the programme on air; the current channel is
 * marked, and a channel's guide button opens its programme guide.
 */
public class ChannelListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final TvFragment fragment;
    private final List<ChannelGroup> groups;
    /**
     * Null until setCurrentChannel is first called, which leaves every row unmarked.
     */
    private Channel currentChannel;

    public ChannelListAdapter(Context context, TvFragment fragment, List<ChannelGroup> groups) {
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.groups = groups;
    }

    public void setCurrentChannel(Channel channel) {
        currentChannel = channel;
        // Rebinds the visible rows so the activated mark moves to the new channel at once; passing
        // null clears it.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChannels().size();
    }

    @Override
    public ChannelGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Channel getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChannels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row comes back with its old contents, so each bind must set every field it
        // shows.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.channel_group_item, parent, false);
        ((TextView) view.findViewById(R.id.group_name)).setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.channel_item, parent, false);
        Channel channel = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.channel_name)).setText(channel.getName());
        ((TextView) view.findViewById(R.id.channel_info)).setText(channel.getInfo());
        // Compared by id rather than by reference, so a channel object from a reloaded list still
        // matches; it is set to false explicitly so a recycled row loses an old mark.
        view.setActivated(currentChannel != null && currentChannel.getId() == channel.getId());
        ImageView logo = (ImageView) view.findViewById(R.id.chImage);
        ImageLoader.getInstance().displayImage(channel.getLogoUrl(), logo,
                UserSettings.getInstance().getDisplayOptions(), UserSettings.getInstance().getLoadingListener());
        // A new listener is set on every bind, so the positions it captures follow the row a
        // recycled view now shows.
        view.findViewById(R.id.channel_epg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onChildPlayClick(groupPosition, childPosition);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
