/*
 * Fetches the timeshift setting from the server and passes it to a ResponseListener. runTask
 * starts a FetchTimeshiftWorker, whose doInBackground sends ApiClient.settings with var=timeshift
 * and parses the reply body with StringSettingsResponseParser into a DispositionResponse. The
 * worker records a failure in its own errorMessage field, and onPostExecute calls
 * callback.onResponse with the result and that text.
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
import iptv.model.DispositionResponse;
import app.parser.StringSettingsResponseParser;
import android.util.JsonReader;
import app.util.Logger;
import tv.gudzontv.mobile.R;

/**
 * Чтение таймшифта
 */
public class FetchTimeshiftTask extends RemoteTask {

    private ResponseListener callback;

    private Context context;

    public FetchTimeshiftTask(ResponseListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void execute() {
        runTask(new FetchTimeshiftWorker());
    }

    private class FetchTimeshiftWorker extends AsyncTask<Void, HttpResponse, Object> {

        /**
         * Shadows any errorMessage of the outer task. It stays null until a failure path in
         * parseResponse sets it.
         */
        private String errorMessage;

        @Override
        protected DispositionResponse doInBackground(Void... params) {
            InputStream in = null;
            Map<String, String> query = new HashMap<>();
            query.put("var", "timeshift");
            HttpResponse httpResponse = ApiClient.settings(context, query);
            // httpResponse is null when ApiClient returned nothing, and then the body is never
            // opened.
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            return parseResponse(httpResponse, in);
        }

        private DispositionResponse parseResponse(HttpResponse httpResponse, InputStream in) {
            // There are two failure cases. No response or an unopened body gives not_resp, and a
            // reader that could not be built gives server_response_corr. Both return null.
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    return StringSettingsResponseParser.parse(reader);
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
            // Runs on the UI thread after doInBackground, so the callback may touch views.
            callback.onResponse(result, errorMessage);
        }

    }

}
