package iptv.model;

import java.io.Serializable;

/**
 * A text message from the server, with its code.
 */
public class Message implements Serializable {

    /**
     * Zero until set; the text stays null until set.
     */
    private int code;
    private String text;

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
