/*
 * Parses a JSON bitrate reply into a BitrateResponse. The public parse entry point drives
 * parseBitrateResponse, which reads the top-level object and hands the "settings" object to
 * parseSettings and its "list" array to parseStringList. Every helper consumes exactly one JSON
 * value from the shared JsonReader, so the reader is left positioned for the caller's next key.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import iptv.api.ErrorInfo;
import android.util.JsonReader;
import iptv.model.BitrateResponse;
import iptv.model.StringSettings;

public class BitrateParser extends ResponseParser {
    /**
     * Returns null on any failure, including malformed JSON or a wrong value type. The reader is
     * closed either way.
     */
    public static BitrateResponse parse(JsonReader r) {
        // The reader is closed only after the whole object has been read, so a failure anywhere in
        // the tree goes to the catch block instead.
        try {
            BitrateResponse ret = parseBitrateResponse(r);
            r.close();
            return ret;
        }
        catch (Exception e) {
            closeQuietly(r);
            return null;
        }
    }

    private static BitrateResponse parseBitrateResponse(JsonReader r) throws IOException {
        BitrateResponse ret;

        StringSettings bitrate = null;
        // -1 marks "messages" as absent, so a caller can tell a missing count from a real 0.
        long messages = -1;
        ErrorInfo error = null;

        r.beginObject();

        // Keys may arrive in any order. A repeated key overwrites the earlier value, and unknown
        // keys are skipped as whole values so the next nextName call stays valid.
        while (r.hasNext()) {
            String name = r.nextName();
            if (name.equals("settings"))
                bitrate = parseSettings(r);
            else if (name.equals("error"))
                error = parseError(r);
            else if (name.equals("messages"))
                messages = r.nextLong();
            else
                r.skipValue();
        }
        r.endObject();

        // A result is built even when no key matched: "{}" yields data null, error null and
        // messages count -1.
        ret = new BitrateResponse();
        ret.setData(bitrate);
        ret.setError(error);
        ret.setMessagesCount(messages);
        return ret;
    }

    /**
     * An empty array gives a zero-length array rather than null; an object or array element makes
     * nextString throw, which fails the whole parse.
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
     * Fields left out of the object stay null, so ["list"] absent gives a null list while [] gives
     * an empty one.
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
