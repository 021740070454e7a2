/*
 * Turns a JSON reply carrying a buffer setting into a BufferResponse. parse owns the reader, calls
 * parseSettingsResponse for the outer object, and closes the reader on either outcome. The
 * "settings" value is read by parseSettings into a StringSettings, whose "list" array becomes a
 * String[] through parseStringList.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import iptv.api.ErrorInfo;
import android.util.JsonReader;
import iptv.model.BufferResponse;
import iptv.model.StringSettings;

public class BufferParser extends ResponseParser {
    /**
     * Returns null on any exception. r is closed either way.
     */
    public static BufferResponse parse(JsonReader r) {
        // Any exception, including NumberFormatException from nextLong on a non-numeric
        // "messages", lands in the catch and yields null.
        try {
            BufferResponse ret = parseSettingsResponse(r);
            r.close();
            return ret;
        }
        catch (Exception e) {
            closeQuietly(r);
            return null;
        }
    }

    private static BufferResponse parseSettingsResponse(JsonReader r) throws IOException {
        BufferResponse ret;

        StringSettings settings = null;
        // Stays -1 unless the reply carries "messages".
        long messages = -1;
        ErrorInfo error = null;

        r.beginObject();

        // Each branch consumes exactly one value; skipValue drops unknown keys, nested objects
        // included, so parsing can continue at the next name.
        while (r.hasNext()) {
            String name = r.nextName();
            if (name.equals("settings"))
                settings = parseSettings(r);
            else if (name.equals("error"))
                error = parseError(r);
            else if (name.equals("messages"))
                messages = r.nextLong();
            else
                r.skipValue();
        }
        r.endObject();

        // Missing "settings" or "error" leaves the matching field null, not an empty object.
        ret = new BufferResponse();
        ret.setData(settings);
        ret.setError(error);
        ret.setMessagesCount(messages);
        return ret;
    }

    private static String[] parseStringList(JsonReader r) throws IOException {
        List<String> strings = new ArrayList<>();
        // For ["64","128"] this returns a two-element array in source order.
        r.beginArray();
        while (r.hasNext())
            strings.add(r.nextString());
        r.endArray();
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Each of name, value and list is optional and stays null when absent; if a key repeats, the
     * last value wins.
     */
    private static StringSettings parseSettings(JsonReader r) throws IOException {
        StringSettings ret;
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
            else if (key.equals("list")) {
                list = parseStringList(r);
            }
            else
                r.skipValue();
        }
        r.endObject();

        ret = new StringSettings();
        ret.setList(list);
        ret.setName(name);
        ret.setValue(value);
        return ret;
    }
}
