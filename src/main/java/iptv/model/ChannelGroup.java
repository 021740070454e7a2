/*
 * A named group of channels with its id.
 */
package iptv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of channels.
 */
public class ChannelGroup implements Serializable {

    private int id;
    private String name;
    /**
     * Starts as an empty list, so getChannels gives null only after setChannels(null); the
     * returned list is the field itself.
     */
    private List<Channel> channels = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }
}
