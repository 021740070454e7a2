/*
 * Reads an electronic programme guide reply into EpgData. parse wraps parseEpg, which reads the
 * outer object and sends the "epg" array to parseEntries. parseEntries calls parseEntry once per
 * element, so the Program list keeps the array's order. The reader is closed after success or
 * failure, and failure returns null.
 */
package app.parser;

import java.io.IOException;

import iptv.model.EpgData;
import iptv.model.Program;
import iptv.api.ErrorInfo;
import android.util.JsonReader;

public class EpgParser extends ResponseParser {
    /**
     * Returns null on any exception. r is closed either way.
     */
    public static EpgData parse(JsonReader r) {
        try {
            EpgData ret = parseEpg(r);
            r.close();
            return ret;
        }
        catch (Exception e) {
            closeQuietly(r);
            return null;
        }
    }

    private static EpgData parseEpg(JsonReader r) throws IOException {
        EpgData ret;

        java.util.ArrayList<Program> epg = null;
        // -1 when the reply has no "messages" key.
        long messages = -1;
        ErrorInfo error = null;

        r.beginObject();

        while (r.hasNext()) {
            String name = r.nextName();
            // When "epg" is absent the program list stays null; an empty array gives an empty list
            // instead.
            if (name.equals("epg"))
                epg = parseEntries(r);
            else if (name.equals("error"))
                error = parseError(r);
            else if (name.equals("messages"))
                messages = r.nextLong();
            else
                r.skipValue();
        }
        r.endObject();

        ret = new EpgData();
        ret.setPrograms(epg);
        ret.setError(error);
        ret.setMessagesCount(messages);
        return ret;
    }

    private static Program parseEntry(JsonReader r) throws IOException {
        Program program;

        String progName = null;
        String startText = null;
        // ut_start and ut_stop default to 0 when missing, so a Program can carry 0 as its start or
        // end time.
        long start = 0;
        long end = 0;

        r.beginObject();

        while (r.hasNext()) {
            String name = r.nextName();
            // ut_stop goes to setEnd and ut_start to setStart. t_start is kept as raw text for
            // setStartText, and progname is passed to setInfo.
            if (name.equals("ut_stop"))
                end = r.nextLong();
            else if (name.equals("ut_start"))
                start = r.nextLong();
            else if (name.equals("progname"))
                progName = r.nextString();
            else if (name.equals("t_start"))
                startText = r.nextString();
            else
                r.skipValue();
        }
        r.endObject();

        program = new Program();
        program.setInfo(progName);
        program.setStartText(startText);
        program.setStart(start);
        program.setEnd(end);
        return program;
    }

    private static java.util.ArrayList<Program> parseEntries(JsonReader r) throws IOException {
        java.util.ArrayList<Program> programs = new java.util.ArrayList<>();
        r.beginArray();
        // Each element must be an object; a bare value makes beginObject throw and the whole parse
        // returns null.
        while (r.hasNext())
            programs.add(parseEntry(r));
        r.endArray();
        return programs;
    }
}
