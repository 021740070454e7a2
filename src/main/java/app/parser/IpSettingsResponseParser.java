/*
 * Parses a settings response into a StreamServerResponse whose data is an IpSettings with a name,
 * a value and an array of IpEntry items. parse wraps parseResult, which passes "settings" to
 * parseSettings, "error" to parseError from ResponseParser, and reads "messages" as a count.
 * parseSettings hands "list" to parseIpList, which calls parseIp once per element. Any exception
 * in this chain makes parse return null.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import iptv.model.IpEntry;
import iptv.model.StreamServerResponse;
import iptv.model.IpSettings;
import android.util.JsonReader;

/**
 * Parses a settings response whose list holds IP entries.
 */
public class IpSettingsResponseParser extends ResponseParser {

    /**
     * Any exception gives null, and the reader is closed either way.
     */
    public static StreamServerResponse parse(JsonReader reader) {
        try {
            // close is inside the try, so a failure while closing also gives null.
            StreamServerResponse result = parseResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            closeQuietly(reader);
            return null;
        }
    }

    private static StreamServerResponse parseResult(JsonReader reader) throws IOException {
        iptv.api.ErrorInfo error = null;
        IpSettings settings = null;
        // Stays -1 when the key is absent, so it is distinct from a reported 0.
        long messagesCount = -1;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("settings")) {
                settings = parseSettings(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        StreamServerResponse response = new StreamServerResponse();
        response.setData(settings);
        response.setError(error);
        response.setMessagesCount(messagesCount);
        return response;
    }

    /**
     * These keys have no JsonToken.NULL guard, so each value is read as given. A repeated key keeps its
     * last value.
     */
    private static IpSettings parseSettings(JsonReader reader) throws IOException {
        String name = null;
        String value = null;
        IpEntry[] list = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if(nodeName.equals("name")) name = reader.nextString();
            else if(nodeName.equals("value")) value = reader.nextString();
            else if(nodeName.equals("list")) list = parseIpList(reader);
            else reader.skipValue();
        }
        reader.endObject();
        IpSettings settings = new IpSettings();
        settings.setList(list);
        settings.setName(name);
        settings.setValue(value);
        return settings;
    }

    /**
     * Entries are collected in a List because the count is unknown until the array ends, then
     * copied into an array of exactly that size. Three entries give length 3, and [] gives a
     * zero-length array, while a missing "list" key leaves null in parseSettings.
     */
    private static IpEntry[] parseIpList(JsonReader reader) throws IOException {
        List<IpEntry> list = new ArrayList<IpEntry>();

        reader.beginArray();
        while (reader.hasNext()) {
            list.add(parseIp(reader));
        }
        reader.endArray();
        return list.toArray(new IpEntry[list.size()]);
    }

    private static IpEntry parseIp(JsonReader reader) throws IOException {
        String ip = null;
        String descr = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            // ip and descr stay null when absent, but a JSON null value makes nextString throw and
            // fails the whole response.
            if(nodeName.equals("ip")) ip = reader.nextString();
            else if(nodeName.equals("descr")) descr = reader.nextString();
            else reader.skipValue();
        }
        reader.endObject();

        IpEntry entry = new IpEntry();
        entry.setIp(ip);
        // The "descr" text becomes the entry's name.
        entry.setName(descr);
        return entry;
    }
}
