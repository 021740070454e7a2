package app.parser;

import java.io.IOException;

import model.ErrorInfo;
import model.Message;
import model.ApiResponse;
import m1.a_2;

/**
 * Parses a response holding a single message.
 */
public class MessageResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and close() is skipped on that path.
     */
    public static ApiResponse parse(a_2 reader) {
        try {
            ApiResponse result = parseMessageResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other responses, this one reads no "messages" count.
     */
    private static ApiResponse parseMessageResult(a_2 reader) throws IOException {
        Message message = null;
        ErrorInfo error = null;
        reader.b();
        while (reader.k()) {
            String name = reader.p();
            if (name.equals("message")) {
                message = parseMessage(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else {
                reader.D();
            }
        }
        reader.g();
        ApiResponse response = new ApiResponse();
        response.setMessage(message);
        response.setError(error);
        return response;
    }

    /**
     * code stays 0 and text stays null when their keys are absent.
     */
    private static Message parseMessage(a_2 reader) throws IOException {
        int code = 0;
        String text = null;
        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("text")) {
                text = reader.s();
            } else if (nodeName.equals("code")) {
                code = reader.n();
            } else {
                reader.D();
            }
        }
        reader.g();
        Message message = new Message();
        message.setCode(code);
        message.setText(text);
        return message;
    }
}
