/*
 * One playable file of a Film: id, name and type, which have getters, and url, size, length,
 * codec, width and height, which are stored through setters only.
 */
package iptv.model;

import java.io.Serializable;

/**
 * One file of a film (a series or a quality): its id, name, type (fullhd, hd, dvd, tv) and stream data.
 */
public class MovieSeries implements Serializable {

    private int id;
    private String name;
    /**
     * Held as the received string; nothing here checks it against the listed types.
     */
    private String type;
    private String url;
    /**
     * size, width and height are ints, but length is a String, so a duration is kept in the form
     * received.
     */
    private int size;
    private String length;
    private String codec;
    private int width;
    private int height;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
