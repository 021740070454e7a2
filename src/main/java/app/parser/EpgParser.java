package app.parser;

import java.io.IOException;

import l2.EpgData;
import l2.EpgEntry;
import l2.ErrorInfo;
import m1.JsonReader;

public class EpgParser extends ResponseParser {
    /**
     * Returns null on any exception. r is closed only on success.
     */
    public static EpgData parse(JsonReader r) {
        try {
            EpgData ret = parseEpg(r);
            r.close();
            return ret;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static EpgData parseEpg(JsonReader r) throws IOException {
        EpgData ret;

        // Stays null when "epg" is absent, which differs from an empty list.
        java.util.ArrayList<EpgEntry> epg = null;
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
        ret.setEpg(epg);
        ret.setError(error);
        ret.setMessages(messages);
        return ret;
    }

    /**
     * Absent timestamps stay 0. Keys may appear in any order.
     */
    private static EpgEntry parseEntry(JsonReader r) throws IOException {
        EpgEntry i;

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

        i = new EpgEntry();
        i.setProgName(progName);
        i.setTStart(tStart);
        i.setUtStart(utStart);
        i.setUtStop(utStop);
        return i;
    }

    /**
     * Entries keep the order they have in the JSON array.
     */
    private static java.util.ArrayList<EpgEntry> parseEntries(JsonReader r) throws IOException {
        java.util.ArrayList<EpgEntry> ents = new java.util.ArrayList<>();
        r.beginArray();
        while (r.hasNext())
            ents.add(parseEntry(r));
        r.endArray();
        return ents;
    }
}
