/*
 * Each send builds a form body on the caller's thread and posts it from a new thread, so send
 * returns at once and the outcome reaches only the log. The user field is shared by all calls, and
 * its value when send is called is the one sent.
 */
package app.report;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.util.Logger;
import app.util.ReportMessage;
import data.ApiClient;

/**
 * Sends reports to the API host's "/report", with the login of the signed-in user, in the
 * background.
 */
public class ReportSender {

    /**
     * Empty until setUser is called, so reports sent before that carry an empty user.
     */
    private static String user = "";

    public static void setUser(String login) {
        user = login;
    }

    public static void send(final ReportMessage message) {
        final String body = "user=" + encode(user) + "&text=" + encode(message.getText());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.baseUrl + "/report").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Reading the response code waits for the server's reply after the body is
                    // written.
                    Logger.debug("ReportSender", "Report sent: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.error("ReportSender", "Report not sent: " + e);
                }
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value; for example "a b&c" encodes as "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
