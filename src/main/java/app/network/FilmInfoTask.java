/*
 * Loads the details of one film for the request parameters given by the caller. The constructor
 * stores the activity, params and listener on the RemoteTask fields, and execute starts a
 * FilmInfoWorker via runTask. The worker shows the progress indicator in onPreExecute and calls
 * ApiClient.vodInfo with the stored params in the background. It parses the body with
 * FilmResponseParser, then hides the indicator in onPostExecute or, if the task is cancelled, in
 * onCancelled.
 */
package app.network;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;

import data.ApiClient;
import app.listener.ResponseListener;
import iptv.model.FilmResult;
import app.parser.FilmResponseParser;
import android.util.JsonReader;
import app.util.Logger;
import app.util.AppUtils;
import tv.gudzontv.mobile.R;

/**
 * Sends the film info request off the UI thread and hands the parsed FilmResult, or null with
 * errorMessage set, to the listener through deliverResult.
 */
public class FilmInfoTask extends RemoteTask {

    /**
     * The argument order differs from most tasks here: activity first, then params, then listener.
     */
    public FilmInfoTask(FragmentActivity activity, Map<String, String> params, ResponseListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void execute() {
        runTask(new FilmInfoWorker());
    }

    private class FilmInfoWorker extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            InputStream in = null;
            // The varargs parameter named params shadows the task's field, so the outer map is
            // reached through FilmInfoTask.this.
            HttpResponse httpResponse = ApiClient.vodInfo(FilmInfoTask.this.params);
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            // If reading the entity failed, in stays null and is reported as no response too.
            return parseResponse(httpResponse, in);
        }

        private FilmResult parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    return FilmResponseParser.parse(reader);
                } else {
                    errorMessage = activity.getString(R.string.server_response_corr);
                }
            } else {
                errorMessage = activity.getString(R.string.not_resp);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Progress is hidden before deliverResult, so the indicator is already gone when the
            // result is handed on.
            AppUtils.hideProgress(activity);
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(activity);
        }

        @Override
        protected void onCancelled() {
            // Without this, the indicator shown in onPreExecute would remain, because
            // onPostExecute is not called for a cancelled AsyncTask.
            AppUtils.hideProgress(activity);
        }

    }

}
