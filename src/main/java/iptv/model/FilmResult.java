/*
 * Wraps one Film with ApiResponse's error and message fields; film stays null until set.
 */
package iptv.model;

import iptv.api.ApiResponse;

/**
 * Reply to vod_info: one film.
 */
public class FilmResult extends ApiResponse {

    private Film film;

    public Film getFilm() {
        return film;
    }

    public void setFilm(Film film) {
        this.film = film;
    }
}
