/*
 * A film's full details as received: titles, description, poster, length, year, credits, ratings,
 * country, genre, studio, awards, budget, its list of MovieSeries and a protection flag. Every
 * field is a plain bean property with no checks.
 */
package iptv.model;

import java.io.Serializable;
import java.util.List;

/**
 * A film with its details and its files (series).
 */
public class Film implements Serializable {

    private int id;
    private String title;
    private String nameOrig;
    private String description;
    private String poster;
    /**
     * An int, while MovieSeries keeps its own length as a String.
     */
    private int length;
    /**
     * An int here but a String in CatalogRow.
     */
    private int year;
    private String director;
    private String scenario;
    private String actors;
    /**
     * The ratings are kept as the strings received.
     */
    private String imdbRating;
    private String kinopoiskRating;
    private String rateMpaa;
    private String country;
    private String genre;
    private String studio;
    private String awards;
    private String budget;
    /**
     * Has no initial list, so getSeries gives null until setSeries is called; the caller's list is
     * stored as is.
     */
    private List<MovieSeries> series;
    /**
     * A boxed Boolean, so it can be null when the reply leaves it out, unlike the primitive flags
     * of CatalogRow and Channel.
     */
    private Boolean passwordProtected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNameOrig(String nameOrig) {
        this.nameOrig = nameOrig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public String getKinopoiskRating() {
        return kinopoiskRating;
    }

    public void setKinopoiskRating(String kinopoiskRating) {
        this.kinopoiskRating = kinopoiskRating;
    }

    public void setRateMpaa(String rateMpaa) {
        this.rateMpaa = rateMpaa;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public List<MovieSeries> getSeries() {
        return series;
    }

    public void setSeries(List<MovieSeries> series) {
        this.series = series;
    }

    public void setPasswordProtected(Boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }
}
