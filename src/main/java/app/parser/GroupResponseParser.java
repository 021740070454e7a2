/*
 * Reads a channel-group response into a GroupsResult. parse wraps parseGroupsResult, which walks
 * the top level and passes "groups" to parseGroups. parseGroups calls parseGroup for each element,
 * and parseGroup passes its "channels" array to parseChannels, which builds one Channel per
 * element through parseChannel. The "error" object goes to parseError from ResponseParser, and
 * "messages" becomes a count. Any exception at any depth aborts the whole response, so parse
 * returns null rather than a partial list.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;

import iptv.model.Channel;
import iptv.model.ChannelGroup;
import iptv.api.ErrorInfo;
import iptv.model.GroupsResult;
import android.util.JsonReader;

/**
 * Parses a response with channel groups and their channels.
 */
public class GroupResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and the reader is closed either way.
     */
    public static GroupsResult parse(JsonReader reader) {
        try {
            // Closing is part of the try, so an IOException from close also gives null.
            GroupsResult result = parseGroupsResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            closeQuietly(reader);
            return null;
        }
    }

    private static GroupsResult parseGroupsResult(JsonReader reader) throws IOException {
        ErrorInfo error = null;
        ArrayList<ChannelGroup> groups = null;
        // Stays -1 unless a "messages" key is present, so a missing count differs from a reported
        // 0.
        long messagesCount = -1;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("groups")) {
                // groups stays null when the key is missing, while an empty array gives an empty
                // list.
                groups = parseGroups(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        GroupsResult groupsResult = new GroupsResult();
        groupsResult.setGroups(groups);
        groupsResult.setError(error);
        groupsResult.setMessagesCount(messagesCount);
        return groupsResult;
    }

    private static ArrayList<ChannelGroup> parseGroups(JsonReader reader) throws IOException {
        ArrayList<ChannelGroup> list = new ArrayList<ChannelGroup>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(parseGroup(reader));
        }
        reader.endArray();
        return list;
    }

    private static ChannelGroup parseGroup(JsonReader reader) throws IOException {
        // A group with no "channels" key keeps channels as null rather than an empty list. id and
        // name keep 0 and null.
        int id = 0;
        String name = null;
        ArrayList<Channel> channels = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                id = reader.nextInt();
            } else if (nodeName.equals("name")) {
                name = reader.nextString();
            } else if (nodeName.equals("channels")) {
                channels = parseChannels(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        ChannelGroup group = new ChannelGroup();
        group.setId(id);
        group.setName(name);
        group.setChannels(channels);
        return group;
    }

    private static ArrayList<Channel> parseChannels(JsonReader reader) throws IOException {
        ArrayList<Channel> list = new ArrayList<Channel>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(parseChannel(reader));
        }
        reader.endArray();
        return list;
    }

    /**
     * Values are read without JsonToken.NULL checks, unlike the film parser.
     */
    private static Channel parseChannel(JsonReader reader) throws IOException {
        int id = 0;
        String name = null;
        int isVideo = 0;
        int hasArchive = 0;
        // Starts at 336 rather than 0, so a channel without "archive_hours" still reports 336. Any
        // value that is sent, including 0, replaces it.
        int archiveHours = 336;
        String icon = null;
        String epgProgname = null;
        long epgStart = 0;
        long epgEnd = 0;
        int hide = 0;
        boolean protect = false;

        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                id = reader.nextInt();
            } else if (nodeName.equals("name")) {
                name = reader.nextString();
            } else if (nodeName.equals("is_video")) {
                isVideo = reader.nextInt();
            } else if (nodeName.equals("have_archive")) {
                hasArchive = reader.nextInt();
            } else if (nodeName.equals("archive_hours")) {
                archiveHours = reader.nextInt();
            } else if (nodeName.equals("icon")) {
                icon = reader.nextString();
            } else if (nodeName.equals("epg_progname")) {
                epgProgname = reader.nextString();
            } else if (nodeName.equals("epg_start")) {
                // epg_start and epg_end are read as long, so values beyond int range are accepted.
                // Each stays 0 when absent.
                epgStart = reader.nextLong();
            } else if (nodeName.equals("epg_end")) {
                epgEnd = reader.nextLong();
            } else if (nodeName.equals("hide")) {
                hide = reader.nextInt();
            } else if (nodeName.equals("protected")) {
                // Only an exact 1 sets protect: 0 and 2 both give false. A JSON true is not
                // numeric, so nextLong throws and the whole response fails.
                protect = reader.nextLong() == 1;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        channel.setVideoFlag(isVideo);
        channel.setArchive(hasArchive);
        channel.setArchiveHours(archiveHours);
        channel.setIcon(icon);
        channel.setInfo(epgProgname);
        channel.setEpgStart(epgStart);
        channel.setEpgEnd(epgEnd);
        channel.setHide(hide);
        channel.setProtected(protect);
        return channel;
    }
}
