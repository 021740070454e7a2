/*
 * Builds a FilmResult from a film details response. parse wraps parseFilmResult, which reads the
 * top-level object: "film" goes to parseFilm, "error" goes to parseError from ResponseParser, and
 * "messages" is kept as a count. parseFilm fills a Film from flat fields and passes the "videos"
 * array to parseVideos, which calls parseVideo once per element to build MovieSeries entries. Most
 * values in these helpers pass a JsonToken.NULL check, so a null leaves the default in place
 * instead of failing the parse. Each helper consumes the brackets of its own value, so the
 * caller's loop stays aligned.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.util.JsonReader;
import android.util.JsonToken;
import iptv.api.ErrorInfo;
import iptv.model.Film;
import iptv.model.FilmResult;
import iptv.model.MovieSeries;

/**
 * Parses a film details response.
 */
public class FilmResponseParser extends ResponseParser {

    /**
     * Any exception while reading returns null instead of a partial result, and the reader is
     * still closed. Callers must treat null as a failed parse.
     */
    public static FilmResult parse(JsonReader reader) {
        try {
            // close runs inside the try, so an IOException from closing also turns an already
            // built result into null.
            FilmResult result = parseFilmResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            closeQuietly(reader);
            return null;
        }
    }

    /**
     * Top-level keys may come in any order. If a key repeats, the last value wins. Names not
     * listed go to skipValue().
     */
    private static FilmResult parseFilmResult(JsonReader reader) throws IOException {
        // film stays null when the key is absent, so a response that carries only "error" still
        // gives a non-null FilmResult. A JSON null under "film" has no guard: parseFilm's
        // beginObject throws and parse returns null.
        Film film = null;
        ErrorInfo error = null;
        // -1 marks that no "messages" key arrived. Any value that is present replaces it,
        // including 0.
        long messagesCount = -1;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("film")) {
                film = parseFilm(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        FilmResult response = new FilmResult();
        response.setFilm(film);
        response.setError(error);
        response.setMessagesCount(messagesCount);
        return response;
    }

    /**
     * Every key except "password_protected" is read only when peek() is not JsonToken.NULL. A null
     * value falls through to skipValue() and leaves the default below.
     */
    private static Film parseFilm(JsonReader reader) throws IOException {
        // Numbers default to 0 and strings to null. These defaults survive both an absent key and
        // a JSON null.
        int id = 0;
        String name = null;
        String nameOrig = null;
        String description = null;
        String poster = null;
        // The key "lenght" keeps this spelling, since it must match what the server sends.
        int length = 0;
        int year = 0;
        String director = null;
        String scenario = null;
        String actors = null;
        String rateImdb = null;
        String rateKinopoisk = null;
        String rateMpaa = null;
        String country = null;
        String genre = null;
        String studio = null;
        String awards = null;
        String budget = null;
        List<MovieSeries> videos = null;
        // Defaults to FALSE when the key is absent. This key has no JsonToken.NULL guard, unlike the
        // others.
        Boolean passwordProtected = Boolean.FALSE;

        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("password_protected")) {
                // nextBoolean accepts only JSON true or false. A numeric 1, a string or a null
                // throws here, and the whole film parse returns null.
                passwordProtected = reader.nextBoolean();
            } else if (nodeName.equals("id") && reader.peek() != JsonToken.NULL) {
                id = reader.nextInt();
            } else if (nodeName.equals("name") && reader.peek() != JsonToken.NULL) {
                name = reader.nextString();
            } else if (nodeName.equals("name_orig") && reader.peek() != JsonToken.NULL) {
                nameOrig = reader.nextString();
            } else if (nodeName.equals("description") && reader.peek() != JsonToken.NULL) {
                description = reader.nextString();
            } else if (nodeName.equals("poster") && reader.peek() != JsonToken.NULL) {
                poster = reader.nextString();
            } else if (nodeName.equals("lenght") && reader.peek() != JsonToken.NULL) {
                // nextInt needs a whole number, so a length such as 90.5 throws
                // NumberFormatException and fails the entire response.
                length = reader.nextInt();
            } else if (nodeName.equals("year") && reader.peek() != JsonToken.NULL) {
                // year is an int here. A quoted "2010" is parsed by nextInt into 2010, while
                // "2010-2012" throws and fails the parse.
                year = reader.nextInt();
            } else if (nodeName.equals("director") && reader.peek() != JsonToken.NULL) {
                director = reader.nextString();
            } else if (nodeName.equals("scenario") && reader.peek() != JsonToken.NULL) {
                scenario = reader.nextString();
            } else if (nodeName.equals("actors") && reader.peek() != JsonToken.NULL) {
                actors = reader.nextString();
            } else if (nodeName.equals("rate_imdb") && reader.peek() != JsonToken.NULL) {
                rateImdb = reader.nextString();
            } else if (nodeName.equals("rate_kinopoisk") && reader.peek() != JsonToken.NULL) {
                rateKinopoisk = reader.nextString();
            } else if (nodeName.equals("rate_mpaa") && reader.peek() != JsonToken.NULL) {
                rateMpaa = reader.nextString();
            } else if (nodeName.equals("country") && reader.peek() != JsonToken.NULL) {
                country = reader.nextString();
            } else if (nodeName.equals("genre_str") && reader.peek() != JsonToken.NULL) {
                genre = reader.nextString();
            } else if (nodeName.equals("studio") && reader.peek() != JsonToken.NULL) {
                studio = reader.nextString();
            } else if (nodeName.equals("awards") && reader.peek() != JsonToken.NULL) {
                awards = reader.nextString();
            } else if (nodeName.equals("budget") && reader.peek() != JsonToken.NULL) {
                budget = reader.nextString();
            } else if (nodeName.equals("videos") && reader.peek() != JsonToken.NULL) {
                // videos stays null when the key is absent or null, but an empty array gives an
                // empty list.
                videos = parseVideos(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        Film film = new Film();
        film.setActors(actors);
        film.setAwards(awards);
        film.setBudget(budget);
        film.setCountry(country);
        film.setDescription(description);
        film.setDirector(director);
        film.setGenre(genre);
        film.setId(id);
        film.setLength(length);
        film.setTitle(name);
        film.setNameOrig(nameOrig);
        film.setPoster(poster);
        film.setImdbRating(rateImdb);
        film.setKinopoiskRating(rateKinopoisk);
        film.setRateMpaa(rateMpaa);
        film.setScenario(scenario);
        film.setStudio(studio);
        film.setSeries(videos);
        film.setYear(year);
        film.setPasswordProtected(passwordProtected);
        return film;
    }

    /**
     * In this method "length" is a string and keeps the server's text as is, while "size", "width"
     * and "height" are ints that stay 0 when absent or null.
     */
    private static MovieSeries parseVideo(JsonReader reader) throws IOException {
        int id = 0;
        String title = null;
        String format = null;
        String url = null;
        int size = 0;
        String length = null;
        String codec = null;
        int width = 0;
        int height = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id") && reader.peek() != JsonToken.NULL) {
                id = reader.nextInt();
            } else if (nodeName.equals("title") && reader.peek() != JsonToken.NULL) {
                title = reader.nextString();
            } else if (nodeName.equals("format") && reader.peek() != JsonToken.NULL) {
                format = reader.nextString();
            } else if (nodeName.equals("url") && reader.peek() != JsonToken.NULL) {
                url = reader.nextString();
            } else if (nodeName.equals("size") && reader.peek() != JsonToken.NULL) {
                // size is read as an int, so a value above 2147483647 throws
                // NumberFormatException. That fails the whole film response, not just this entry.
                size = reader.nextInt();
            } else if (nodeName.equals("length") && reader.peek() != JsonToken.NULL) {
                length = reader.nextString();
            } else if (nodeName.equals("codec") && reader.peek() != JsonToken.NULL) {
                codec = reader.nextString();
            } else if (nodeName.equals("width") && reader.peek() != JsonToken.NULL) {
                width = reader.nextInt();
            } else if (nodeName.equals("height") && reader.peek() != JsonToken.NULL) {
                height = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        MovieSeries series = new MovieSeries();
        series.setCodec(codec);
        series.setType(format);
        series.setHeight(height);
        series.setWidth(width);
        series.setLength(length);
        series.setSize(size);
        series.setName(title);
        series.setUrl(url);
        series.setId(id);
        return series;
    }

    /**
     * Entries keep their array order. Each element must be an object because parseVideo starts
     * with beginObject, so a null element throws.
     */
    private static List<MovieSeries> parseVideos(JsonReader reader) throws IOException {
        List<MovieSeries> list = new ArrayList<MovieSeries>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(parseVideo(reader));
        }
        // endArray consumes the closing bracket so parseFilm can go on to its next key.
        reader.endArray();
        return list;
    }
}
