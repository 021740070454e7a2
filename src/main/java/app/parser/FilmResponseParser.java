package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import m1.a_2;
import m1.b_2;
import model.ErrorInfo;
import model.Film;
import model.FilmResult;
import model.MovieSeries;

/**
 * Parses a film details response.
 */
public class FilmResponseParser extends ResponseParser {

    /**
     * Any exception while reading returns null instead of a partial result, and close() is then
     * never reached. Callers must treat null as a failed parse.
     */
    public static FilmResult parse(a_2 reader) {
        try {
            FilmResult result = parseFilmResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Top-level keys may come in any order. If a key repeats, the last value wins. Names not
     * listed go to D().
     */
    private static FilmResult parseFilmResult(a_2 reader) throws IOException {
        Film film = null;
        ErrorInfo error = null;
        // -1 marks a missing "messages" key, so it can be told apart from a real count of 0.
        long messagesCount = -1;
        reader.b();
        while (reader.k()) {
            String name = reader.p();
            if (name.equals("film")) {
                film = parseFilm(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.o();
            } else {
                reader.D();
            }
        }
        reader.g();
        // Film and error stay null when their keys are absent. Callers check each one separately.
        FilmResult response = new FilmResult();
        response.setFilm(film);
        response.setError(error);
        response.setMessagesCount(messagesCount);
        return response;
    }

    /**
     * Every key except "password_protected" is read only when u() is not b_2.NULL. A null value
     * falls through to D() and leaves the default below.
     */
    private static Film parseFilm(a_2 reader) throws IOException {
        int id = 0;
        String name = null;
        String nameOrig = null;
        String description = null;
        String poster = null;
        // The field name and the key "lenght" keep this spelling. The key must match what the
        // server sends.
        int lenght = 0;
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
        // Defaults to FALSE when the key is absent. This key has no b_2.NULL guard, unlike the
        // others.
        Boolean passwordProtected = Boolean.FALSE;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("password_protected")) {
                passwordProtected = reader.m();
            } else if (nodeName.equals("id") && reader.u() != b_2.NULL) {
                id = reader.n();
            } else if (nodeName.equals("name") && reader.u() != b_2.NULL) {
                name = reader.s();
            } else if (nodeName.equals("name_orig") && reader.u() != b_2.NULL) {
                nameOrig = reader.s();
            } else if (nodeName.equals("description") && reader.u() != b_2.NULL) {
                description = reader.s();
            } else if (nodeName.equals("poster") && reader.u() != b_2.NULL) {
                poster = reader.s();
            } else if (nodeName.equals("lenght") && reader.u() != b_2.NULL) {
                lenght = reader.n();
            } else if (nodeName.equals("year") && reader.u() != b_2.NULL) {
                year = reader.n();
            } else if (nodeName.equals("director") && reader.u() != b_2.NULL) {
                director = reader.s();
            } else if (nodeName.equals("scenario") && reader.u() != b_2.NULL) {
                scenario = reader.s();
            } else if (nodeName.equals("actors") && reader.u() != b_2.NULL) {
                actors = reader.s();
            } else if (nodeName.equals("rate_imdb") && reader.u() != b_2.NULL) {
                rateImdb = reader.s();
            } else if (nodeName.equals("rate_kinopoisk") && reader.u() != b_2.NULL) {
                rateKinopoisk = reader.s();
            } else if (nodeName.equals("rate_mpaa") && reader.u() != b_2.NULL) {
                rateMpaa = reader.s();
            } else if (nodeName.equals("country") && reader.u() != b_2.NULL) {
                country = reader.s();
            } else if (nodeName.equals("genre_str") && reader.u() != b_2.NULL) {
                genre = reader.s();
            } else if (nodeName.equals("studio") && reader.u() != b_2.NULL) {
                studio = reader.s();
            } else if (nodeName.equals("awards") && reader.u() != b_2.NULL) {
                awards = reader.s();
            } else if (nodeName.equals("budget") && reader.u() != b_2.NULL) {
                budget = reader.s();
            } else if (nodeName.equals("videos") && reader.u() != b_2.NULL) {
                videos = parseVideos(reader);
            } else {
                reader.D();
            }
        }
        reader.g();

        Film film = new Film();
        film.setActors(actors);
        film.setAwards(awards);
        film.setBudget(budget);
        film.setCountry(country);
        film.setDescription(description);
        film.setDirector(director);
        film.setGenre(genre);
        film.setId(id);
        film.setLength(lenght);
        film.setName(name);
        film.setNameOrig(nameOrig);
        film.setPoster(poster);
        film.setRateImdb(rateImdb);
        film.setRateKinopoisk(rateKinopoisk);
        film.setRateMpaa(rateMpaa);
        film.setScenario(scenario);
        film.setStudio(studio);
        film.setVideos(videos);
        film.setYear(year);
        film.setPasswordProtected(passwordProtected);
        return film;
    }

    /**
     * Numeric fields default to 0 and strings to null when a key is absent or null.
     */
    private static MovieSeries parseVideo(a_2 reader) throws IOException {
        int id = 0;
        String title = null;
        String format = null;
        String url = null;
        int size = 0;
        String length = null;
        String codec = null;
        int width = 0;
        int height = 0;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("id") && reader.u() != b_2.NULL) {
                id = reader.n();
            } else if (nodeName.equals("title") && reader.u() != b_2.NULL) {
                title = reader.s();
            } else if (nodeName.equals("format") && reader.u() != b_2.NULL) {
                format = reader.s();
            } else if (nodeName.equals("url") && reader.u() != b_2.NULL) {
                url = reader.s();
            } else if (nodeName.equals("size") && reader.u() != b_2.NULL) {
                size = reader.n();
            } else if (nodeName.equals("length") && reader.u() != b_2.NULL) {
                length = reader.s();
            } else if (nodeName.equals("codec") && reader.u() != b_2.NULL) {
                codec = reader.s();
            } else if (nodeName.equals("width") && reader.u() != b_2.NULL) {
                width = reader.n();
            } else if (nodeName.equals("height") && reader.u() != b_2.NULL) {
                height = reader.n();
            } else {
                reader.D();
            }
        }
        reader.g();

        MovieSeries series = new MovieSeries();
        series.setCodec(codec);
        series.setFormat(format);
        series.setHeight(height);
        series.setWidth(width);
        series.setLength(length);
        series.setSize(size);
        series.setTitle(title);
        series.setUrl(url);
        series.setWidth(id);
        return series;
    }

    /**
     * Keeps the server's order. Each element is read by parseVideo.
     */
    private static List<MovieSeries> parseVideos(a_2 reader) throws IOException {
        List<MovieSeries> list = new ArrayList<MovieSeries>();
        reader.a();
        while (reader.k()) {
            list.add(parseVideo(reader));
        }
        reader.f();
        return list;
    }
}
