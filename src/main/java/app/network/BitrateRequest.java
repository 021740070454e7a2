/*
 * Fetches the "bitrate" setting on a background thread and hands the listener either a parsed
 * BitrateResponse or null with a localized error text. execute starts a fresh BitrateFetcher
 * through runTask. Its doInBackground opens the response body, and parseResponse turns that body
 * into a model or sets errorText. onPostExecute then forwards the result and errorText together on
 * the UI thread.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import app.parser.BitrateParser;

import iptv.model.BitrateResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import android.util.JsonReader;

import app.listener.ResponseListener;

import org.apache.http.HttpResponse;

import data.ApiClient;

import app.util.Logger;

import tv.gudzontv.mobile.R;

/**
 * Fetches the "bitrate" var. Results go straight to resultListener rather than through
 * deliverResult, so error codes never trigger a re-login here.
 */
public class BitrateRequest extends RemoteTask {

    private Context context;
    private ResponseListener resultListener;

    public BitrateRequest(ResponseListener listener, Context context) {
        this.resultListener = listener;
        this.context = context;
    }

    @Override
    public void execute() {
        // A new fetcher is built on every call because an AsyncTask instance can be executed only
        // once.
        runTask(new BitrateFetcher());
    }

    private class BitrateFetcher extends AsyncTask<Void, HttpResponse, Object> {
        private String errorText;

        @Override
        protected BitrateResponse doInBackground(Void... params) {
            Map<String, String> query = new HashMap<>();
            query.put("var", "bitrate");
            HttpResponse response = ApiClient.settings(context, query);
            InputStream inputStream = null;
            if(response != null){
                try {
                    // If opening the body throws, inputStream stays null and parseResponse reports
                    // it as no response.
                    inputStream = response.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            return parseResponse(response, inputStream);
        }

        @Override
        public void onPostExecute(Object response) {
            // After a successful parse errorText is still null, so the listener gets (response,
            // null); on failure it gets (null, text).
            resultListener.onResponse(response, errorText);
        }

        private BitrateResponse parseResponse(HttpResponse response, InputStream input) {
            int messageRes = 0;
            // A null response and an unopened body both end in not_resp; only a reader that could
            // not be built gives server_response_corr.
            if (response != null && input != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null) {
                    return BitrateParser.parse(reader);
                } else {
                    messageRes = R.string.server_response_corr;
                }
            } else {
                messageRes = R.string.not_resp;
            }

            // Reached only on failure, with messageRes set by one of the two branches above.
            errorText = context.getString(messageRes);

            return null;
        }
    }
}
