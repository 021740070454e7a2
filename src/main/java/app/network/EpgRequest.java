/*
 * Requests EPG data with the given parameters and parses it into EpgData in the background. When
 * asked, it also shows a progress indicator for the duration. The optional progress is shown in
 * onPreExecute and hidden in onPostExecute, both on the UI thread and guarded by the same flag, so
 * they always pair. Results go through deliverResult, which can restart login on server error
 * codes; parse failures leave their text in errorMessage.
 */
package app.network;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import app.parser.EpgParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import iptv.model.EpgData;

import android.util.JsonReader;

import app.listener.ResponseListener;

import org.apache.http.HttpResponse;

import data.ApiClient;

import app.util.AppUtils;
import app.util.Logger;

import tv.gudzontv.mobile.R;

public class EpgRequest extends RemoteTask {

    private boolean showProgress;

    public EpgRequest(FragmentActivity activity, ResponseListener listener, Map<String,
            String> params, boolean showProgress) {
        // Used for logging and as the tag in deliverResult's error log.
        tag = "EpgTask";
        this.listener = listener;
        this.activity = activity;
        this.params = params;
        // Read in both onPreExecute and onPostExecute, so it must not change between them.
        this.showProgress = showProgress;
    }

    @Override
    public void execute() {
        runTask(new EpgFetcher());
    }

    private class EpgFetcher extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                AppUtils.showProgress(activity);
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            // EpgRequest.this is required: inside doInBackground, params names the empty varargs
            // argument.
            HttpResponse response = ApiClient.epg(EpgRequest.this.params);
            InputStream inputStream = null;
            if(response != null){
                try {
                    inputStream = response.getEntity().getContent();
                } catch (IOException e) {
                    // Logging under tag keeps these lines together with deliverResult's error log
                    // for this task.
                    Logger.error(tag, e.toString());
                }
            }
            return parseResponse(response, inputStream);
        }

        @Override
        public void onPostExecute(Object response) {
            // The indicator is hidden on every outcome, before delivery, including when a re-login
            // is about to start.
            if (showProgress) {
                AppUtils.hideProgress(activity);
            }
            deliverResult(response);
        }

        private EpgData parseResponse(HttpResponse response, InputStream inputStream) {
            int messageRes = 0;
            // The absence of a response and a failure to open its body share the not_resp message.
            if (response != null && inputStream != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null) {
                    // On success errorMessage is left as it was, and deliverResult passes that
                    // value along with the data.
                    return EpgParser.parse(reader);
                } else {
                    messageRes = R.string.server_response_corr;
                }
            } else {
                messageRes = R.string.not_resp;
            }

            // Set only on failure; deliverResult passes it on when the result is null.
            errorMessage = activity.getString(messageRes);

            return null;
        }
    }
}
