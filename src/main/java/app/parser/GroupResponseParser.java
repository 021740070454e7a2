package app.parser;

import java.io.IOException;
import java.util.ArrayList;

import model.Channel;
import model.ChannelGroup;
import model.ErrorInfo;
import model.GroupsResult;
import m1.a_2;

/**
 * Parses a response with channel groups and their channels.
 */
public class GroupResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and close() is not called in that case.
     */
    public static GroupsResult parse(a_2 reader) {
        try {
            GroupsResult result = parseGroupsResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static GroupsResult parseGroupsResult(a_2 reader) throws IOException {
        ErrorInfo error = null;
        ArrayList<ChannelGroup> groups = null;
        // -1 signals that "messages" was absent, as distinct from 0.
        long messagesCount = -1;
        reader.b();
        while (reader.k()) {
            String name = reader.p();
            if (name.equals("groups")) {
                groups = parseGroups(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.o();
            } else {
                reader.D();
            }
        }
        reader.g();
        GroupsResult groupsResult = new GroupsResult();
        groupsResult.setGroups(groups);
        groupsResult.setError(error);
        groupsResult.setMessagesCount(messagesCount);
        return groupsResult;
    }

    /**
     * Returns an empty list, not null, when the array has no elements. Order is preserved.
     */
    private static ArrayList<ChannelGroup> parseGroups(a_2 reader) throws IOException {
        ArrayList<ChannelGroup> list = new ArrayList<ChannelGroup>();
        reader.a();
        while (reader.k()) {
            list.add(parseGroup(reader));
        }
        reader.f();
        return list;
    }

    /**
     * channels stays null when the group has no "channels" key.
     */
    private static ChannelGroup parseGroup(a_2 reader) throws IOException {
        int id = 0;
        String name = null;
        ArrayList<Channel> channels = null;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("id")) {
                id = reader.n();
            } else if (nodeName.equals("name")) {
                name = reader.s();
            } else if (nodeName.equals("channels")) {
                channels = parseChannels(reader);
            } else {
                reader.D();
            }
        }
        reader.g();
        ChannelGroup group = new ChannelGroup();
        group.setId(id);
        group.setName(name);
        group.setChannels(channels);
        return group;
    }

    private static ArrayList<Channel> parseChannels(a_2 reader) throws IOException {
        ArrayList<Channel> list = new ArrayList<Channel>();
        reader.a();
        while (reader.k()) {
            list.add(parseChannel(reader));
        }
        reader.f();
        return list;
    }

    /**
     * Values are read without b_2.NULL checks, unlike the film parser.
     */
    private static Channel parseChannel(a_2 reader) throws IOException {
        int id = 0;
        String name = null;
        int isVideo = 0;
        int hasArchive = 0;
        // When "archive_hours" is absent, the default is 336 hours, e.g. 14 days × 24. Change it
        // only together with whatever relies on it.
        int archiveHours = 336;
        String icon = null;
        String epgProgname = null;
        // epg_start and epg_end are read as long values and stay 0 when absent.
        long epgStart = 0;
        long epgEnd = 0;
        int hide = 0;
        boolean protect = false;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("id")) {
                id = reader.n();
            } else if (nodeName.equals("name")) {
                name = reader.s();
            } else if (nodeName.equals("is_video")) {
                isVideo = reader.n();
            } else if (nodeName.equals("have_archive")) {
                hasArchive = reader.n();
            } else if (nodeName.equals("archive_hours")) {
                archiveHours = reader.n();
            } else if (nodeName.equals("icon")) {
                icon = reader.s();
            } else if (nodeName.equals("epg_progname")) {
                epgProgname = reader.s();
            } else if (nodeName.equals("epg_start")) {
                epgStart = reader.o();
            } else if (nodeName.equals("epg_end")) {
                epgEnd = reader.o();
            } else if (nodeName.equals("hide")) {
                hide = reader.n();
            } else if (nodeName.equals("protected")) {
                protect = reader.o() == 1;
            } else {
                reader.D();
            }
        }
        reader.g();

        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        channel.setIsVideo(isVideo);
        channel.setHasArchive(hasArchive);
        channel.setArchiveHours(archiveHours);
        channel.setIcon(icon);
        channel.setEpgProgname(epgProgname);
        channel.setEpgStart(epgStart);
        channel.setEpgEnd(epgEnd);
        channel.setHide(hide);
        channel.setProtected(protect);
        return channel;
    }
}
