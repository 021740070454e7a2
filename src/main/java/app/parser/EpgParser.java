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

        // Stays null when "epg" is absent, which differs from an empty list.
        java.util.ArrayList<Program> epg = null;
        // -1 marks that no "messages" key was present.
        long messages = -1;
        ErrorInfo error = null;

        r.beginObject();

        while (r.hasNext()) {
            String name = r.nextName();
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

    /**
     * Absent timestamps stay 0. Keys may appear in any order.
     */
    private static Program parseEntry(JsonReader r) throws IOException {
        Program i;

        String progName = null;
        String tStart = null;
        long utStart = 0;
        long utStop = 0;

        r.beginObject();

        while (r.hasNext()) {
            String name = r.nextName();
            if (name.equals("ut_stop"))
                utStop = r.nextLong();
            else if (name.equals("ut_start"))
                utStart = r.nextLong();
            else if (name.equals("progname"))
                progName = r.nextString();
            else if (name.equals("t_start"))
                tStart = r.nextString();
            else
                r.skipValue();
        }
        r.endObject();

        i = new Program();
        i.setInfo(progName);
        i.setTStart(tStart);
        i.setStart(utStart);
        i.setEnd(utStop);
        return i;
    }

    /**
     * Entries keep the order they have in the JSON array.
     */
    private static java.util.ArrayList<Program> parseEntries(JsonReader r) throws IOException {
        java.util.ArrayList<Program> ents = new java.util.ArrayList<>();
        r.beginArray();
        while (r.hasNext())
            ents.add(parseEntry(r));
        r.endArray();
        return ents;
    }
}
