package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.CatalogPage;
import model.CatalogRow;
import model.ErrorInfo;
import m1.a_2;

/**
 * Parses a paged catalog response.
 */
public class CatalogResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and close() is not called in that case.
     */
    public static CatalogPage parse(a_2 reader) {
        try {
            CatalogPage result = parseResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The paging fields total, count and page default to 0 when absent. The keys may come in any
     * order.
     */
    private static CatalogPage parseResult(a_2 reader) throws IOException {
        ErrorInfo error = null;
        List<CatalogRow> rows = null;
        // -1 marks a missing "messages" key.
        long messagesCount = -1;
        int total = 0;
        int count = 0;
        int page = 0;
        String type = null;
        reader.b();
        while (reader.k()) {
            String name = reader.p();
            if (name.equals("type")) {
                type = reader.s();
            } else if (name.equals("total")) {
                total = reader.n();
            } else if (name.equals("count")) {
                count = reader.n();
            } else if (name.equals("page")) {
                page = reader.n();
            } else if (name.equals("rows")) {
                // rows stays null when "rows" is absent. An empty array gives an empty list.
                rows = parseRows(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.o();
            } else {
                reader.D();
            }
        }
        reader.g();
        CatalogPage page2 = new CatalogPage();
        page2.setCount(count);
        page2.setError(error);
        page2.setPage(page);
        page2.setRows(rows);
        page2.setTotal(total);
        page2.setType(type);
        page2.setError(error);
        page2.setMessagesCount(messagesCount);
        return page2;
    }

    private static List<CatalogRow> parseRows(a_2 reader) throws IOException {
        List<CatalogRow> list = new ArrayList<CatalogRow>();
        reader.a();
        while (reader.k()) {
            list.add(parseRow(reader));
        }
        reader.f();
        return list;
    }

    /**
     * Here year is kept as a string, whereas the film parser reads "year" as an int.
     */
    private static CatalogRow parseRow(a_2 reader) throws IOException {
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
        // Any non-zero value of "pass_protect" counts as protected. For example, 1 and 2 both give
        // true and 0 gives false. The default is false.
        Boolean passProtect = false;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("id")) {
                id = reader.n();
            } else if (nodeName.equals("name")) {
                name = reader.s();
            } else if (nodeName.equals("name_orig")) {
                nameOrig = reader.s();
            } else if (nodeName.equals("description")) {
                description = reader.s();
            } else if (nodeName.equals("poster")) {
                poster = reader.s();
            } else if (nodeName.equals("year")) {
                year = reader.s();
            } else if (nodeName.equals("rate_imdb")) {
                rateImdb = reader.s();
            } else if (nodeName.equals("rate_kinopoisk")) {
                rateKinopoisk = reader.s();
            } else if (nodeName.equals("rate_mpaa")) {
                rateMpaa = reader.s();
            } else if (nodeName.equals("country")) {
                country = reader.s();
            } else if (nodeName.equals("genre_str")) {
                genre = reader.s();
            } else if (nodeName.equals("dt_modify")) {
                datetime = reader.s();
            } else if (nodeName.equals("pass_protect")) {
                passProtect = reader.n() != 0;
            } else {
                reader.D();
            }
        }
        reader.g();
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
        row.setPassProtect(passProtect);
        return row;
    }
}
