/*
 * Holds a reply's channel groups with ApiResponse's fields.
 */
package iptv.model;

import iptv.api.ApiResponse;
import java.util.ArrayList;

/**
 * Reply to channel_list: the channel groups.
 */
public class GroupsResult extends ApiResponse {

    /**
     * Has no initial list, so getGroups gives null until set.
     */
    private ArrayList<ChannelGroup> groups;

    public ArrayList<ChannelGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<ChannelGroup> groups) {
        this.groups = groups;
    }
}
