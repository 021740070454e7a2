package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import m1.a_2;
import settings.DispositionResponse;
import settings.StringSettings;

/**
 * Parses a settings response whose list holds strings.
 */
public class StringSettingsResponseParser extends ResponseParser {

    /**
     * Returns null on any exception, and close() is not called in that case.
     */
    public static DispositionResponse parse(a_2 reader) {
        try {
            DispositionResponse result = parseSettingsResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static DispositionResponse parseSettingsResult(a_2 reader) throws IOException {
        model.ErrorInfo error = null;
        StringSettings settings = null;
        // -1 marks a missing "messages" key.
        long messagesCount = -1;
        reader.b();
        while (reader.k()) {
            String name = reader.p();
            if (name.equals("settings")) {
                settings = parseSettings(reader);
            } else if (name.equals("error")) {
                error = parseError(reader);
            } else if (name.equals("messages")) {
                messagesCount = reader.o();
            } else {
                reader.D();
            }
        }
        reader.g();
        DispositionResponse response = new DispositionResponse();
        response.setSettings(settings);
        response.setError(error);
        response.setMessagesCount(messagesCount);
        return response;
    }

    /**
     * A repeated key keeps its last value. Absent keys leave null.
     */
    private static StringSettings parseSettings(a_2 reader) throws IOException {
        String name = null;
        String value = null;
        // null when "list" is absent. An empty list gives a zero-length array.
        String[] list = null;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if (nodeName.equals("name")) {
                name = reader.s();
            } else if (nodeName.equals("value")) {
                value = reader.s();
            } else if (nodeName.equals("list")) {
                list = parseStringList(reader);
            } else {
                reader.D();
            }
        }
        reader.g();
        StringSettings settings = new StringSettings();
        settings.setList(list);
        settings.setName(name);
        settings.setValue(value);
        return settings;
    }

    /**
     * Each element is read with s(). The result keeps the server's order and is sized exactly to
     * the count read.
     */
    private static String[] parseStringList(a_2 reader) throws IOException {
        List<String> list = new ArrayList<String>();
        reader.a();
        while (reader.k()) {
            list.add(reader.s());
        }
        reader.f();
        return list.toArray(new String[list.size()]);
    }
}
