package iptv.api;

import java.io.Serializable;

import iptv.model.Message;

/**
 * Fields every server reply may carry: an error, the count of unread messages (-1 when absent) and
 * a message.
 */
public class ApiResponse implements Serializable {

    private ErrorInfo error;
    /**
     * Starts at -1 so a reply with no count can be told apart from one reporting zero unread
     * messages.
     */
    private long messagesCount = -1;
    private Message message;

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public void setMessagesCount(long messagesCount) {
        this.messagesCount = messagesCount;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
