/*
 * Reads the stream_server setting in the background and reports it to a ResponseListener. execute
 * starts a FetchStreamServerWorker through runTask. The worker calls ApiClient.settings with a
 * one-key query, opens the reply body, and parses it with IpSettingsResponseParser into a
 * StreamServerResponse. Unlike the tasks that use deliverResult, this one keeps its own callback
 * and Context and calls callback.onResponse directly from onPostExecute, on the UI thread.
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
import iptv.model.StreamServerResponse;
import app.parser.IpSettingsResponseParser;
import android.util.JsonReader;
import app.util.Logger;
import tv.gudzontv.mobile.R;

/**
 * Чтение стрим-сервера
 */
public class FetchStreamServerTask extends RemoteTask {

    private ResponseListener callback;

    private Context context;

    public FetchStreamServerTask(ResponseListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void execute() {
        runTask(new FetchStreamServerWorker());
    }

    private class FetchStreamServerWorker extends AsyncTask<Void, HttpResponse, Object> {

        /**
         * Belongs to the worker, not to the task, and starts null. It is written only on the
         * failure paths of parseResponse, so a parsed reply reaches the callback with a null
         * error.
         */
        private String errorMessage;

        @Override
        protected StreamServerResponse doInBackground(Void... params) {
            InputStream in = null;
            Map<String, String> query = new HashMap<>();
            query.put("var", "stream_server");
            HttpResponse httpResponse = ApiClient.settings(context, query);
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            // An IOException while opening the body is logged and leaves in null, which
            // parseResponse reports as not_resp.
            return parseResponse(httpResponse, in);
        }

        private StreamServerResponse parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    // The IpSettingsResponseParser returns a StreamServerResponse, or null on failure.
                    return IpSettingsResponseParser.parse(reader);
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
            // The callback receives either a result with a null error, or null with one of the two
            // message strings. The callback must not be null.
            callback.onResponse(result, errorMessage);
        }

    }

}
