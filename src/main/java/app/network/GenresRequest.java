/*
 * Fetches VOD genres with the given parameters and parses the body into a GenresResponse on a
 * background thread. execute starts a GenresFetcher through runTask. The fetcher reads the body in
 * doInBackground, builds the model in parseResponse, and hands the outcome to deliverResult in
 * onPostExecute. Error codes 11 and 12 there trigger re-authentication. Other errors, and parse
 * failures with their errorMessage, reach the listener.
 */
package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import app.parser.GenresParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import iptv.model.GenresResponse;

import android.util.JsonReader;

import app.listener.ResponseListener;

import org.apache.http.HttpResponse;

import data.ApiClient;

import app.util.Logger;

import tv.gudzontv.mobile.R;

public class GenresRequest extends RemoteTask {

    public GenresRequest(Activity activity,ResponseListener listener,Map<String, String> parameters) {
        // Used for logging and as the tag in deliverResult's error log.
        tag = "GenresTask";
        this.listener = listener;
        this.activity = activity;
        this.params = parameters;
    }

    @Override
    public void execute() {
        runTask(new GenresFetcher());
    }

    private class GenresFetcher extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // GenresRequest.this.params refers to the constructor map, not the empty varargs of
            // this method.
            HttpResponse response = ApiClient.vodGenres(GenresRequest.this.params);
            InputStream inputStream = null;
            if(response != null){
                try {
                    inputStream = response.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error(tag, e.toString());
                }
            }
            return parseResponse(response, inputStream);
        }

        @Override
        public void onPostExecute(Object response) {
            deliverResult(response);
        }

        private GenresResponse parseResponse(HttpResponse response, InputStream inputStream) {
            GenresResponse genresResponse = null;
            int messageRes = 0;

            if (response != null && inputStream != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                } catch (IOException e) {
                    Logger.error(tag, e.toString());
                }
                if (reader != null) {
                    // Unlike the other parsers here, GenresParser is used through a fresh instance
                    // rather than a static call.
                    return (new GenresParser()).parse(reader);
                } else {
                    messageRes = R.string.server_response_corr;
                }
            } else {
                // The not_resp message covers both a null response and a body that could not be
                // opened.
                messageRes = R.string.not_resp;
            }
            // Set only on failure; deliverResult passes it to the listener with the null result.
            errorMessage = activity.getString(messageRes);

            // genresResponse is never assigned, so this always returns null after a failure.
            return genresResponse;
        }
    }
}
