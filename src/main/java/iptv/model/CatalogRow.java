/*
 * A film's summary as a catalog row: names, poster, text fields, ratings and a protection flag,
 * all plain bean properties.
 */
package iptv.model;

import java.io.Serializable;

/**
 * One film of a catalog page.
 */
public class CatalogRow implements Serializable {

    private int id;
    private String name;
    private String nameOrig;
    private String poster;
    private String description;
    private String country;
    private String modifyDate;
    private String genre;
    /**
     * All three ratings are stored as the strings received; nothing here parses or checks them.
     */
    private String rateImdb;
    private String rateKinopoisk;
    private String rateMpaa;
    /**
     * Year is text here, while Film keeps year as an int, so moving a value between the two needs
     * a conversion.
     */
    private String year;
    /**
     * The field is named isProtected, but the setter is setProtected and the getter isProtected;
     * both must be kept if the field is renamed.
     */
    private boolean isProtected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOrig() {
        return nameOrig;
    }

    public void setNameOrig(String nameOrig) {
        this.nameOrig = nameOrig;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getRateImdb() {
        return rateImdb;
    }

    public void setRateImdb(String rateImdb) {
        this.rateImdb = rateImdb;
    }

    public String getRateKinopoisk() {
        return rateKinopoisk;
    }

    public void setRateKinopoisk(String rateKinopoisk) {
        this.rateKinopoisk = rateKinopoisk;
    }

    public String getRateMpaa() {
        return rateMpaa;
    }

    public void setRateMpaa(String rateMpaa) {
        this.rateMpaa = rateMpaa;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }
}
