package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import settings.IpEntry;
import settings.ServerResponse;
import settings.Settings2;
import m1.a_2;

/**
 * Parses a settings response whose list holds IP entries.
 */
public class IpSettingsResponseParser extends ResponseParser {

    /**
     * Any exception gives null, and close() is skipped on that path.
     */
    public static ServerResponse parse(a_2 reader) {
        try {
            ServerResponse result = parseResult(reader);
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static ServerResponse parseResult(a_2 reader) throws IOException {
        model.ErrorInfo error = null;
        Settings2 settings = null;
        // -1 means the response had no "messages" key.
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
        ServerResponse response = new ServerResponse();
        response.setSettings(settings);
        response.setError(error);
        response.setMessagesCount(messagesCount);
        return response;
    }

    /**
     * These keys have no b_2.NULL guard, so each value is read as given. A repeated key keeps its
     * last value.
     */
    private static Settings2 parseSettings(a_2 reader) throws IOException {
        String name = null;
        String value = null;
        // Stays null when "list" is absent. An empty list gives a zero-length array.
        IpEntry[] list = null;

        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if(nodeName.equals("name")) name = reader.s();
            else if(nodeName.equals("value")) value = reader.s();
            else if(nodeName.equals("list")) list = parseIpList(reader);
            else reader.D();
        }
        reader.g();
        Settings2 settings = new Settings2();
        settings.setList(list);
        settings.setName(name);
        settings.setValue(value);
        return settings;
    }

    /**
     * Entries keep the order they were received in. The array is sized exactly to the count read.
     */
    private static IpEntry[] parseIpList(a_2 reader) throws IOException {
        List<IpEntry> list = new ArrayList<IpEntry>();

        reader.a();
        while (reader.k()) {
            list.add(parseIp(reader));
        }
        reader.f();
        return list.toArray(new IpEntry[list.size()]);
    }

    /**
     * ip and descr stay null when their keys are missing.
     */
    private static IpEntry parseIp(a_2 reader) throws IOException {
        String ip = null;
        String descr = null;
        reader.b();
        while (reader.k()) {
            String nodeName = reader.p();
            if(nodeName.equals("ip")) ip = reader.s();
            else if(nodeName.equals("descr")) descr = reader.s();
            else reader.D();
        }
        reader.g();

        IpEntry entry = new IpEntry();
        entry.setIp(ip);
        entry.setDescription(descr);
        return entry;
    }
}
