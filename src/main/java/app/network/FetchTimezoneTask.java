/*
 * Asks the server for the timezone setting off the UI thread and returns it through a
 * ResponseListener. A FetchTimezoneWorker started by runTask sends the query var=timezone with
 * ApiClient.settings, builds a UTF-8 JsonReader over the body, and lets
 * ServerSettingsResponseParser produce a TimezoneResponse. A failure leaves null as the result and
 * a localized message in the worker's errorMessage. The callback gets both in onPostExecute.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

import data.ApiClient;
import app.listener.ResponseListener;
import iptv.model.TimezoneResponse;
import app.parser.ServerSettingsResponseParser;
import android.util.JsonReader;
import app.util.Logger;
import tv.gudzontv.mobile.R;

/**
 * Чтение временной зоны
 */
public class FetchTimezoneTask extends RemoteTask {

    private ResponseListener callback;

    /**
     * Used for the API call and to look up the error strings. ApiClient.settings and getString
     * both take a plain Context, so no Activity is required.
     */
    private Context context;

    public FetchTimezoneTask(ResponseListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void execute() {
        runTask(new FetchTimezoneWorker());
    }

    private class FetchTimezoneWorker extends AsyncTask<Void, HttpResponse, Object> {

        /**
         * A new worker is created on each execute call, so the error text of one run does not
         * carry into another.
         */
        private String errorMessage;

        @Override
        protected TimezoneResponse doInBackground(Void... params) {
            InputStream in = null;
            Map<String, String> query = new HashMap<>();
            query.put("var", "timezone");
            HttpResponse httpResponse = ApiClient.settings(context, query);
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            // A reply whose body could not be opened is treated like no reply at all.
            return parseResponse(httpResponse, in);
        }

        private TimezoneResponse parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    // The server settings parser returns a TimezoneResponse for this key.
                    return ServerSettingsResponseParser.parse(reader);
                } else {
                    errorMessage = context.getString(R.string.server_response_corr);
                }
            } else {
                errorMessage = context.getString(R.string.not_resp);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // errorMessage is null here whenever parsing was reached, whatever the parser
            // returned.
            callback.onResponse(result, errorMessage);
        }

    }

}
