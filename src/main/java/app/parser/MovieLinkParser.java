/*
 * Reads a JSON reply describing a playable movie or programme link into a MovieLink. parse calls
 * parseLink, closes the reader, and on any exception closes it quietly and logs the error before
 * returning null. parseLink collects the stream url, an ad url, the programme name, three
 * timestamps, an optional error and a message count.
 */
package app.parser;

import java.io.IOException;

import iptv.api.ErrorInfo;
import android.util.JsonReader;
import iptv.model.MovieLink;
import app.util.Logger;

public class MovieLinkParser extends ResponseParser {
    /**
     * Logs the exception and returns null on failure. r is closed either way.
     */
    public static MovieLink parse(JsonReader r) {
        // Stays null when parseLink throws, so a null return marks failure.
        MovieLink ret = null;
        try {
            ret = parseLink(r);
            r.close();
        }
        catch (Exception e) {
            closeQuietly(r);
            Logger.log("MovieLinkParser", e.toString());
        }
        return ret;
    }

    private static MovieLink parseLink(JsonReader r) throws IOException {
        MovieLink ret;
        String url = null;
        String adUrl = null;
        String progName = null;
        ErrorInfo error = null;
        long startTime = 0;
        long nextTime = 0;
        long prevTime = 0;
        // Unlike the other parsers, a missing "messages" gives 0 here, not -1.
        long messages = 0;

        r.beginObject();
        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("url"))
                url = r.nextString();
            else if (key.equals("ad_url"))
                adUrl = r.nextString();
            else if (key.equals("progname"))
                progName = r.nextString();
            else if (key.equals("start"))
                startTime = r.nextLong();
            else if (key.equals("next"))
                nextTime = r.nextLong();
            else if (key.equals("prev"))
                prevTime = r.nextLong();
            else if (key.equals("error"))
                error = parseError(r);
            else if (key.equals("messages"))
                messages = r.nextLong();
            else
                r.skipValue();
        }
        r.endObject();

        ret = new MovieLink();
        ret.setUrl(url);
        ret.setAdUrl(adUrl);
        ret.setName(progName);
        ret.setStartTime(startTime);
        // "prev" goes to setPrev, and the "next" value is stored through setEndTime.
        ret.setPrev(prevTime);
        ret.setEndTime(nextTime);
        ret.setError(error);
        ret.setMessagesCount(messages);
        return ret;
    }
}
