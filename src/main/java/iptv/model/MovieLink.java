/*
 * Carries one movie link reply: start and end times, name, length, URL, token, ad URL and a prev
 * value. Every field has a setter, while callers read back only the start time, name, length and
 * URL.
 */
package iptv.model;

import iptv.api.ApiResponse;

public class MovieLink extends ApiResponse {

    private long startTime;
    private long endTime;
    private String name;
    private long length;
    private String url;
    private String token;
    private String adUrl;
    /**
     * Stored exactly as given; setPrev is the only code here that touches it.
     */
    private long prev;

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
    }

    public String getUrl() {
        return url;
    }

    public void setToken(String token) {
        this.token =token;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }
}
