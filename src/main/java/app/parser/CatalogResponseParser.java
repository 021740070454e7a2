/*
 * Turns a paged catalog JSON response into a CatalogPage that holds paging counters, an optional
 * error and a list of CatalogRow objects. parse wraps parseResult, which walks the top-level
 * object and passes the "rows" array to parseRows; parseRows calls parseRow once per element, and
 * the "error" object goes to parseError from ResponseParser. Each helper consumes the opening and
 * closing token of its own value, so the caller's loop resumes on the next name. Any exception
 * anywhere in this chain unwinds to parse, which drops the partial page and returns null.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import iptv.model.CatalogPage;
import iptv.model.CatalogRow;
import iptv.api.ErrorInfo;
import android.util.JsonReader;

/**
 * Parses a paged catalog response.
 */
public class CatalogResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and the reader is closed either way.
     */
    public static CatalogPage parse(JsonReader reader) {
        try {
            // close sits inside the try, so an IOException from close itself also reaches the
            // catch and turns a fully built page into null.
            CatalogPage result = parseResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            closeQuietly(reader);
            return null;
        }
    }

    private static CatalogPage parseResult(JsonReader reader) throws IOException {
        ErrorInfo error = null;
        List<CatalogRow> rows = null;
        // Stays -1 when no "messages" key arrives, so a missing count can be told apart from a
        // reported 0.
        long messagesCount = -1;
        // total, count and page stay 0 when absent. A value that is not numeric or does not fit an
        // int makes nextInt throw, and the whole page becomes null.
        int total = 0;
        int count = 0;
        int page = 0;
        String type = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys are matched with case-sensitive equals, so "Type" goes to skipValue. If a key
            // repeats, the later value overwrites the earlier one.
            if (name.equals("type")) {
                type = reader.nextString();
            } else if (name.equals("total")) {
                total = reader.nextInt();
            } else if (name.equals("count")) {
                count = reader.nextInt();
            } else if (name.equals("page")) {
                page = reader.nextInt();
            } else if (name.equals("rows")) {
                // rows stays null when the key is missing, while "rows": [] gives an empty list,
                // so callers can meet two different empty states.
                rows = parseRows(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.nextLong();
            } else {
                // skipValue consumes a whole nested object or array, which keeps the reader on the
                // next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        CatalogPage result = new CatalogPage();
        result.setCount(count);
        result.setError(error);
        result.setPage(page);
        result.setRows(rows);
        result.setTotal(total);
        result.setType(type);
        result.setMessagesCount(messagesCount);
        return result;
    }

    private static List<CatalogRow> parseRows(JsonReader reader) throws IOException {
        List<CatalogRow> list = new ArrayList<CatalogRow>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(parseRow(reader));
        }
        reader.endArray();
        return list;
    }

    private static CatalogRow parseRow(JsonReader reader) throws IOException {
        int id = 0;
        String year = null;
        String name = null;
        String nameOrig = null;
        String rateImdb = null;
        String rateKinopoisk = null;
        String rateMpaa = null;
        String country = null;
        String genre = null;
        String poster = null;
        String description = null;
        String datetime = null;
        // pass_protect is read as a number: 0 gives false and any other value, such as 1 or 2,
        // gives true.
        Boolean passProtect = false;

        reader.beginObject();
        while (reader.hasNext()) {
            // No value here is checked for JsonToken.NULL, so a JSON null under a string key makes
            // nextString throw IllegalStateException, and that fails the whole page.
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                id = reader.nextInt();
            } else if (nodeName.equals("name")) {
                name = reader.nextString();
            } else if (nodeName.equals("name_orig")) {
                nameOrig = reader.nextString();
            } else if (nodeName.equals("description")) {
                description = reader.nextString();
            } else if (nodeName.equals("poster")) {
                poster = reader.nextString();
            } else if (nodeName.equals("year")) {
                year = reader.nextString();
            } else if (nodeName.equals("rate_imdb")) {
                rateImdb = reader.nextString();
            } else if (nodeName.equals("rate_kinopoisk")) {
                rateKinopoisk = reader.nextString();
            } else if (nodeName.equals("rate_mpaa")) {
                rateMpaa = reader.nextString();
            } else if (nodeName.equals("country")) {
                country = reader.nextString();
            } else if (nodeName.equals("genre_str")) {
                genre = reader.nextString();
            } else if (nodeName.equals("dt_modify")) {
                datetime = reader.nextString();
            } else if (nodeName.equals("pass_protect")) {
                passProtect = reader.nextInt() != 0;
            } else {
                reader.skipValue();
            }
        }
        // endObject must consume the closing brace so that hasNext in parseRows moves on to the
        // next array element.
        reader.endObject();
        CatalogRow row = new CatalogRow();
        row.setId(id);
        row.setName(name);
        row.setNameOrig(nameOrig);
        row.setPoster(poster);
        row.setDescription(description);
        row.setCountry(country);
        row.setModifyDate(datetime);
        row.setGenre(genre);
        row.setRateImdb(rateImdb);
        row.setYear(year);
        row.setRateMpaa(rateMpaa);
        row.setRateKinopoisk(rateKinopoisk);
        row.setProtected(passProtect);
        return row;
    }
}
