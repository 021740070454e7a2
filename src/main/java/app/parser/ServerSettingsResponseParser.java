/*
 * Parses a server settings response into a TimezoneResponse whose data is a StringSettings with a
 * name, a value and a string array. parse wraps parseSettingsResult, which passes "settings" to
 * parseSettings, "error" to parseError from ResponseParser, and reads "messages" as a count.
 * parseSettings hands "list" to parseStringList. Any exception in this chain makes parse return
 * null.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.util.JsonReader;
import iptv.model.TimezoneResponse;
import iptv.model.StringSettings;

/**
 * Parses a server settings response whose list holds strings.
 */
public class ServerSettingsResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and the reader is closed either way.
     */
    public static TimezoneResponse parse(JsonReader reader) {
        try {
            // Because close is inside the try, an IOException on close also yields null.
            TimezoneResponse result = parseSettingsResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            closeQuietly(reader);
            return null;
        }
    }

    private static TimezoneResponse parseSettingsResult(JsonReader reader) throws IOException {
        iptv.api.ErrorInfo error = null;
        StringSettings settings = null;
        // -1 remains when no "messages" key arrives, which keeps it apart from a real 0.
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
        TimezoneResponse response = new TimezoneResponse();
        response.setData(settings);
        response.setError(error);
        response.setMessagesCount(messagesCount);
        return response;
    }

    private static StringSettings parseSettings(JsonReader reader) throws IOException {
        String name = null;
        String value = null;
        String[] list = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("name")) {
                name = reader.nextString();
            } else if (nodeName.equals("value")) {
                value = reader.nextString();
            } else if (nodeName.equals("list")) {
                // list stays null when the key is absent, while [] gives a zero-length array.
                list = parseStringList(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        StringSettings settings = new StringSettings();
        settings.setList(list);
        settings.setName(name);
        settings.setValue(value);
        return settings;
    }

    private static String[] parseStringList(JsonReader reader) throws IOException {
        List<String> list = new ArrayList<String>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Each element must be a string or a number. Given "a" and 3, the array is {"a", "3"},
            // and a null, object or array element makes nextString throw, which fails the whole
            // response.
            list.add(reader.nextString());
        }
        reader.endArray();
        return list.toArray(new String[list.size()]);
    }
}
