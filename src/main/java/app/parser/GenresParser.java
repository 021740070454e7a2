/*
 * Parses a JSON genre reply into a GenresResponse holding a list of Genre objects. Unlike the
 * static parsers beside it, parse is an instance method, does not close the reader, and logs any
 * exception through Logger before returning null. parseGenres reads the outer object,
 * parseGenreList walks the "genres" array, and parseGenre builds each item.
 */
package app.parser;

import iptv.api.ErrorInfo;
import iptv.model.Genre;
import iptv.model.GenresResponse;
import android.util.JsonReader;
import app.util.Logger;

public class GenresParser extends ResponseParser {
    private static final String TAG = "GenresParser";

    private GenresResponse parseGenres(JsonReader r) throws java.io.IOException {
        GenresResponse ret;

        java.util.ArrayList<Genre> genres = null;
        // -1 means the reply had no "messages" key.
        long messages = -1;
        ErrorInfo error = null;

        r.beginObject();

        while (r.hasNext()) {
            String name = r.nextName();
            if (name.equals("genres"))
                genres = parseGenreList(r);
            else if (name.equals("error"))
                error = parseError(r);
            else if (name.equals("messages"))
                messages = r.nextLong();
            else
                r.skipValue();
        }
        r.endObject();

        ret = new GenresResponse();
        ret.setGenres(genres);
        ret.setError(error);
        ret.setMessagesCount(messages);
        return ret;
    }

    private Genre parseGenre(JsonReader r) throws java.io.IOException {
        Genre i;

        // A genre without "id" gets 0, and one without "name" gets a null title.
        int id = 0;
        String name = null;

        r.beginObject();

        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("id"))
                id = r.nextInt();
            else if (key.equals("name"))
                name = r.nextString();
            else
                r.skipValue();
        }
        r.endObject();

        i = new Genre();
        i.setId(id);
        i.setTitle(name);
        return i;
    }

    /**
     * Order follows the JSON array, and [] returns an empty list.
     */
    private java.util.ArrayList<Genre> parseGenreList(JsonReader r) throws java.io.IOException {
        java.util.ArrayList<Genre> genres = new java.util.ArrayList<>();
        r.beginArray();
        while (r.hasNext())
            genres.add(parseGenre(r));
        r.endArray();
        return genres;
    }

    public GenresResponse parse(JsonReader r) {
        // Remains null if parseGenres throws, so null is the failure signal.
        GenresResponse ret = null;
        try {
            ret = parseGenres(r);
        }
        catch (Exception e) {
            // Only the exception's text is logged; the reader is left open here.
            Logger.log(TAG, e.toString());
        }
        return ret;
    }
}
