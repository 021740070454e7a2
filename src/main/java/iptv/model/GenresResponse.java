/*
 * Holds a reply's genre list with ApiResponse's fields.
 */
package iptv.model;

import iptv.api.ApiResponse;
import java.util.ArrayList;

/**
 * Reply to vod_genres: the genre list.
 */
public class GenresResponse extends ApiResponse {

    /**
     * Starts as an empty list, so getGenres gives null only after setGenres(null).
     */
    private ArrayList<Genre> genres = new ArrayList<>();

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<Genre> genres) {
        this.genres = genres;
    }
}
