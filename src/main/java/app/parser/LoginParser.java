/*
 * Parses a JSON login reply into a LoginResponse, reading the session id, its name, an optional
 * error and a "settings" block. parseSettingsBlock reads five optional sub-objects: timeshift,
 * timezone, http_caching, stream_server and bitrate. Each goes through its own helper and is
 * wrapped in a typed response that is stored in ChannelSettings. Four of these helpers read the
 * same name/value/list shape into StringSettings. stream_server instead reads a list of objects
 * into IpEntry values. After a successful read, the sid pair is passed to LoginResponse.saveSid,
 * so a parse failure leaves that call unmade.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import iptv.api.ErrorInfo;
import android.util.JsonReader;
import iptv.model.BitrateResponse;
import iptv.model.BufferResponse;
import iptv.model.ChannelSettings;
import iptv.model.DispositionResponse;
import iptv.model.IpEntry;
import iptv.model.LoginResponse;
import iptv.model.StreamServerResponse;
import iptv.model.TimezoneResponse;
import iptv.model.IpSettings;
import iptv.model.StringSettings;

public class LoginParser extends ResponseParser {
    /**
     * Returns null on any exception, and r is closed either way. If parsing throws,
     * storeSession is not reached.
     */
    public static LoginResponse parse(JsonReader r) {
        // The reader is closed on both the success path and, through closeQuietly, the failure
        // path.
        try {
            LoginResponse ret = parseLoginResponse(r);
            r.close();
            return ret;
        }
        catch (Exception e) {
            closeQuietly(r);
            return null;
        }
    }

    private static LoginResponse parseLoginResponse(JsonReader r) throws IOException {
        LoginResponse ret;

        // sid and sidName stay null when their keys are absent, and are still passed on as null.
        String sid = null;
        String sidName = null;
        ChannelSettings settings = null;
        ErrorInfo error = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("sid"))
                sid = r.nextString();
            else if (key.equals("sid_name"))
                sidName = r.nextString();
            else if (key.equals("settings"))
                settings = parseSettingsBlock(r);
            else if (key.equals("error"))
                error = parseError(r);
            else if (key.equals("messages"))
                // read but not used
                r.nextInt();
            else
                r.skipValue();
        }
        r.endObject();

        ret = new LoginResponse();
        ret.setSidName(sidName);
        ret.setSid(sid);
        // Called on every successful parse, after the whole object has been read, so it never sees
        // a half-parsed reply.
        LoginResponse.saveSid(sidName, sid);
        ret.setProfile(settings);
        ret.setError(error);
        return ret;
    }

    /**
     * Only the data field of the returned BitrateResponse is set; error and messages count keep
     * whatever BitrateResponse sets by default.
     */
    private static BitrateResponse parseBitrate(JsonReader r) throws IOException {
        String[] list = null;
        String name = null;
        String value = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("name"))
                name = r.nextString();
            else if (key.equals("value"))
                value = r.nextString();
            else if (key.equals("list"))
                list = parseStringList(r);
            else
                r.skipValue();
        }
        r.endObject();

        StringSettings bitrate = new StringSettings();
        bitrate.setList(list);
        bitrate.setName(name);
        bitrate.setValue(value);

        // Wraps the same StringSettings shape that BitrateParser builds, so settings from login
        // and from a bitrate request carry the same type.
        BitrateResponse ret = new BitrateResponse();
        ret.setData(bitrate);
        return ret;
    }

    /**
     * Reads the "http_caching" object; name, value and list each stay null when absent.
     */
    private static BufferResponse parseHttpCaching(JsonReader r) throws IOException {
        String[] list = null;
        String name = null;
        String value = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("name"))
                name = r.nextString();
            else if (key.equals("value"))
                value = r.nextString();
            else if (key.equals("list"))
                list = parseStringList(r);
            else
                r.skipValue();
        }
        r.endObject();

        StringSettings bitrate = new StringSettings();
        bitrate.setList(list);
        bitrate.setName(name);
        bitrate.setValue(value);

        // The buffer setting is wrapped in a BufferResponse with only its data set.
        BufferResponse ret = new BufferResponse();
        ret.setData(bitrate);
        return ret;
    }

    /**
     * ["a","b"] becomes a two-element array; an empty array gives a zero-length array, not null.
     */
    private static String[] parseStringList(JsonReader r) throws IOException {
        List<String> strings = new ArrayList<>();
        r.beginArray();
        while (r.hasNext())
            strings.add(r.nextString());
        r.endArray();
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * "descr" is stored as the entry's name; a missing key leaves the field null.
     */
    private static IpEntry parseIpEntry(JsonReader r) throws IOException {
        IpEntry i;
        String ip = null;
        String descr = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("ip"))
                ip = r.nextString();
            else if (key.equals("descr"))
                descr = r.nextString();
            else
                r.skipValue();
        }
        r.endObject();

        i = new IpEntry();
        i.setIp(ip);
        i.setName(descr);
        return i;
    }

    /**
     * Element order is kept, so the list index matches the server's order.
     */
    private static IpEntry[] parseIpList(JsonReader r) throws IOException {
        List<IpEntry> ipList = new ArrayList<>();
        r.beginArray();
        while (r.hasNext())
            ipList.add(parseIpEntry(r));
        r.endArray();
        return ipList.toArray(new IpEntry[ipList.size()]);
    }

    /**
     * A key missing from the block leaves that ChannelSettings field null, so readers of the
     * profile must handle each one being absent.
     */
    private static ChannelSettings parseSettingsBlock(JsonReader r) throws IOException {
        ChannelSettings ret;

        DispositionResponse timeshift = null;
        TimezoneResponse timezone = null;
        BufferResponse buffer = null;
        StreamServerResponse server = null;
        BitrateResponse bitrate = null;

        r.beginObject();

        while (r.hasNext()) {
            // Any unknown key inside settings is skipped whole, so new server fields do not break
            // login.
            String key = r.nextName();
            if (key.equals("timeshift"))
                timeshift = parseTimeshift(r);
            else if (key.equals("timezone"))
                timezone = parseTimezone(r);
            else if (key.equals("http_caching"))
                buffer = parseHttpCaching(r);
            else if (key.equals("stream_server"))
                server = parseStreamServer(r);
            else if (key.equals("bitrate"))
                bitrate = parseBitrate(r);
            else
                r.skipValue();
        }
        r.endObject();

        ret = new ChannelSettings();
        ret.setDisposition(timeshift);
        ret.setTimezone(timezone);
        ret.setBuffer(buffer);
        ret.setServer(server);
        ret.setBitrate(bitrate);
        return ret;
    }

    /**
     * Unlike the other settings blocks, "list" holds objects read as IpEntry, so it is stored in
     * IpSettings instead of StringSettings.
     */
    private static StreamServerResponse parseStreamServer(JsonReader r) throws IOException {
        StreamServerResponse ret;

        IpEntry[] ipList = null;
        String name = null;
        String value = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("name"))
                name = r.nextString();
            else if (key.equals("value"))
                value = r.nextString();
            else if (key.equals("list"))
                ipList = parseIpList(r);
            else
                r.skipValue();
        }
        r.endObject();

        IpSettings settings = new IpSettings();
        settings.setList(ipList);
        settings.setName(name);
        settings.setValue(value);

        ret = new StreamServerResponse();
        ret.setData(settings);
        return ret;
    }

    /**
     * Reads "timeshift" into StringSettings and wraps it in a DispositionResponse.
     */
    private static DispositionResponse parseTimeshift(JsonReader r) throws IOException {
        String[] list = null;
        String name = null;
        String value = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("name"))
                name = r.nextString();
            else if (key.equals("value"))
                value = r.nextString();
            else if (key.equals("list"))
                list = parseStringList(r);
            else
                r.skipValue();
        }
        r.endObject();

        StringSettings timeshift = new StringSettings();
        timeshift.setList(list);
        timeshift.setName(name);
        timeshift.setValue(value);

        DispositionResponse ret = new DispositionResponse();
        ret.setData(timeshift);
        return ret;
    }

    /**
     * Same shape as timeshift, wrapped in a TimezoneResponse; only its data field is set.
     */
    private static TimezoneResponse parseTimezone(JsonReader r) throws IOException {
        String[] list = null;
        String name = null;
        String value = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("name"))
                name = r.nextString();
            else if (key.equals("value"))
                value = r.nextString();
            else if (key.equals("list"))
                list = parseStringList(r);
            else
                r.skipValue();
        }
        r.endObject();

        StringSettings timeshift = new StringSettings();
        timeshift.setList(list);
        timeshift.setName(name);
        timeshift.setValue(value);

        TimezoneResponse ret = new TimezoneResponse();
        ret.setData(timeshift);
        return ret;
    }
}
