/*
 * Reads a response whose top level may hold a "message" object and an "error" object into an
 * ApiResponse. parse wraps parseMessageResult, which passes these objects to parseMessage and to
 * parseError from ResponseParser. No "messages" count is read here, so such a key is skipped.
 */
package app.parser;

import java.io.IOException;

import iptv.api.ErrorInfo;
import iptv.model.Message;
import iptv.api.ApiResponse;
import android.util.JsonReader;

/**
 * Parses a response holding a single message.
 */
public class MessageResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and the reader is closed either way.
     */
    public static ApiResponse parse(JsonReader reader) {
        try {
            ApiResponse result = parseMessageResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            closeQuietly(reader);
            return null;
        }
    }

    private static ApiResponse parseMessageResult(JsonReader reader) throws IOException {
        // Both stay null when their key is absent, so a response can carry a message, an error,
        // both or neither.
        Message message = null;
        ErrorInfo error = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("message")) {
                message = parseMessage(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        ApiResponse response = new ApiResponse();
        response.setMessage(message);
        response.setError(error);
        return response;
    }

    private static Message parseMessage(JsonReader reader) throws IOException {
        // code stays 0 when absent. A non-numeric code makes nextInt throw, and parse returns
        // null.
        int code = 0;
        String text = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("text")) {
                text = reader.nextString();
            } else if (nodeName.equals("code")) {
                code = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        Message message = new Message();
        message.setCode(code);
        message.setText(text);
        return message;
    }
}
