package iptv.api;

import java.io.Serializable;

/**
 * The "error" block of a server reply: its code and message.
 */
public class ErrorInfo implements Serializable {

    /**
     * Zero when never set, the int default.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
