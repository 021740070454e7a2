/*
 * Requests a playback link for either a film or a channel and delivers the parsed MovieLink
 * through deliverResult. The constructor keeps the listener, activity and params on RemoteTask
 * fields, plus a type string and a progress flag. execute starts a LoadContentWorker via runTask.
 * In the background the worker chooses the endpoint from type, opens the body and parses it with
 * MovieLinkParser. The optional progress indicator is shown in onPreExecute and hidden in
 * onPostExecute.
 */
package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;

import data.ApiClient;
import app.listener.ResponseListener;
import iptv.model.MovieLink;
import app.parser.MovieLinkParser;
import app.util.AppUtils;
import android.util.JsonReader;
import tv.gudzontv.mobile.R;

public class LoadContentTask extends RemoteTask {

    /**
     * Selects the endpoint, either "vod" or "channel". It must be non-null, because doInBackground
     * calls equals on it.
     */
    private String type;

    /**
     * Gates both showing and hiding the indicator in the normal flow, so the two calls pair up.
     */
    private boolean showProgress;

    public LoadContentTask(Activity view, ResponseListener listener, Map<String, String> params, String type, boolean showProgress) {
        this.listener = listener;
        this.activity = view;
        this.params = params;
        this.type = type;
        this.showProgress = showProgress;
    }

    @Override
    public void execute() {
        runTask(new LoadContentWorker());
    }

    private class LoadContentWorker extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected Object doInBackground(Void... unused) {
            InputStream in;
            HttpResponse httpResponse = null;
            // For example, type "channel" sends params to ApiClient.getUrl. Any other value, such
            // as "radio", sends nothing, leaves httpResponse null and ends as not_resp.
            if (type.equals("vod")) {
                httpResponse = ApiClient.vodGetUrl(params);
            } else if (type.equals("channel")) {
                httpResponse = ApiClient.getUrl(params);
            }
            in = null;
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    // The exception is only printed; the null stream is then reported as not_resp.
                    e.printStackTrace();
                }
            }
            return parseResponse(httpResponse, in);
        }

        private MovieLink parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    return MovieLinkParser.parse(reader);
                } else {
                    errorMessage = activity.getString(R.string.server_response_corr);
                }
            } else {
                // Covers both an unknown type and an endpoint that returned no reply.
                errorMessage = activity.getString(R.string.not_resp);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            if (showProgress) {
                AppUtils.hideProgress(activity);
            }
            deliverResult(object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                AppUtils.showProgress(activity);
            }
        }

    }

}
