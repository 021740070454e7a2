/*
 * Holds helpers shared by every response parser: parseError reads the common "error" object into
 * ErrorInfo, and closeQuietly releases a reader after a failed parse.
 */
package app.parser;

import java.io.IOException;

import iptv.api.ErrorInfo;
import android.util.JsonReader;

public abstract class ResponseParser {
    protected static ErrorInfo parseError(JsonReader r) throws IOException {
        ErrorInfo ret;
        String message = null;
        // A missing "code" leaves 0 and a missing "message" leaves null.
        int code = 0;

        r.beginObject();
        while (r.hasNext()) {
            String key = r.nextName();
            if (key.equals("message"))
                message = r.nextString();
            else if (key.equals("code"))
                code = r.nextInt();
            else
                r.skipValue();
        }
        r.endObject();

        ret = new ErrorInfo();
        ret.setMessage(message);
        ret.setCode(code);
        return ret;
    }

    /**
     * Closes the reader after a failed parse; a failure to close changes nothing.
     */
    protected static void closeQuietly(JsonReader r) {
        try {
            // Any IOException from close is swallowed, so the caller's null return is not replaced
            // by a new exception.
            r.close();
        } catch (IOException e) {
        }
    }
}
