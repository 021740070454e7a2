/*
 * Saves a ChannelSettings object to the server with one settings-set request per setting. The
 * constructor fixes five setting keys, and execute reads the matching values from the settings, in
 * the same order, into a parallel values array. For each value present, execute starts a
 * SaveSettingsWorker through runTask and passes its index as a string. Each worker sends
 * ApiClient.settingsSet with var and val taken from both arrays at that index and parses the reply
 * with MessageResponseParser. In onPostExecute the worker copies its own error into the shared
 * errorMessage just before calling deliverResult.
 */
package app.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;

import data.ApiClient;
import app.listener.ResponseListener;
import iptv.api.ApiResponse;
import iptv.model.ChannelSettings;
import app.parser.MessageResponseParser;
import android.util.JsonReader;
import app.util.Logger;
import tv.gudzontv.mobile.R;

public class SaveSettingsTask extends RemoteTask {

    /**
     * The order here must match the order of values built in execute. Index i of keys names the
     * setting whose value sits at index i of values.
     */
    private String[] keys;

    private String[] values;

    /**
     * Read only in execute, so the values sent reflect the settings at that moment, not at
     * construction.
     */
    private ChannelSettings settings;

    public SaveSettingsTask(ResponseListener listener, Activity activity, ChannelSettings settings) {
        keys = new String[]{"http_caching", "stream_server", "timeshift", "timezone", "bitrate"};
        this.listener = listener;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void execute() {
        try {
            // A setting whose reply has not arrived is left out. If a nested value is null, the
            // NullPointerException aborts everything before a request is sent, and only a toast
            // is shown.
            values = new String[]{
                    settings.getBuffer() == null ? null : settings.getBuffer().getData().getValue(),
                    settings.getServer() == null ? null : settings.getServer().getData().getValue(),
                    settings.getDisposition() == null ? null : settings.getDisposition().getData().getValue(),
                    settings.getTimezone() == null ? null : settings.getTimezone().getData().getValue(),
                    settings.getBitrate() == null ? null : settings.getBitrate().getData().getValue()};
            // отдельный запрос на каждую настройку
            for (int i = 0; i < keys.length; i++) {
                if (values[i] == null) {
                    continue;
                }
                // For example, if only timezone and bitrate are set, the workers receive "3" and
                // "4" and send var=timezone and var=bitrate with their values.
                String[] params = new String[] { String.valueOf(i) };
                // The workers run independently, so their replies may reach the listener in any
                // order, and the listener is called once for each setting sent.
                runTask(new SaveSettingsWorker(), params);
            }
        } catch (NullPointerException e) {
            if (activity != null) {
                // No listener call happens on this path, so the caller hears nothing through the
                // listener.
                Toast.makeText(activity, activity.getString(R.string.settings_not_saved), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SaveSettingsWorker extends AsyncTask<String, HttpResponse, Object> {
        // Each worker keeps its own error, so a reply is never reported with another's text.
        private String error = "";

        @Override
        protected ApiResponse doInBackground(String... params) {
            InputStream in = null;

            // The index travels as a String because the worker's parameter type is String. It is
            // parsed back twice below.
            String paramId = params[0];

            HashMap<String, String> query = new HashMap<>();
            query.put("var", keys[Integer.parseInt(paramId)]);
            query.put("val", values[Integer.parseInt(paramId)]);

            HttpResponse httpResponse = ApiClient.settingsSet(activity, query);
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            return parseResponse(httpResponse, in);
        }

        private ApiResponse parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    return MessageResponseParser.parse(reader);
                } else {
                    error = activity.getString(R.string.server_response_corr);
                }
            } else {
                error = activity.getString(R.string.not_resp);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // This assignment and deliverResult both run on the UI thread, so each reply's error
            // is in place before its delivery. A successful reply delivers an empty string, not
            // null.
            errorMessage = error;
            deliverResult(result);
        }

    }

}
