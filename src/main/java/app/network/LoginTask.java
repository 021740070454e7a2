/*
 * Sends login parameters to the API and parses the reply into a LoginResponse off the UI thread. A
 * progress indicator stays up from start to finish. RemoteTask.deliverResult also builds this task
 * to re-authenticate, passing stored auth params and a default listener. Results go through
 * deliverResult like the other content requests. Parse failures put a localized message in
 * errorMessage before returning null.
 */
package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import app.parser.LoginParser;

import iptv.model.LoginResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import android.util.JsonReader;

import app.listener.ResponseListener;

import org.apache.http.HttpResponse;

import data.ApiClient;

import app.util.AppUtils;
import app.util.Logger;

import tv.gudzontv.mobile.R;

public class LoginTask extends RemoteTask {
    public LoginTask(Map<String,String> parameters,ResponseListener listener, Activity activity, boolean isVod) {
        // Used for logging and as the tag in deliverResult's error log.
        tag = "LoginTask";
        this.listener = listener;
        this.params = parameters;
        // activity serves as the progress host, the string source and the context for any further
        // login started from deliverResult.
        this.activity = activity;
    }

    @Override
    public void execute() {
        runTask(new LoginFetcher());
    }

    private class LoginFetcher extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indicator is always shown here and always hidden in onPostExecute, whatever the
            // outcome.
            AppUtils.showProgress(activity);
        }

        @Override
        protected Object doInBackground(Void... params) {
            // LoginTask.this.params picks the constructor map, since params alone here is the
            // empty varargs.
            HttpResponse response = ApiClient.login(LoginTask.this.params);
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
            // Hiding comes first so the indicator is gone before the listener or a follow-up login
            // runs.
            AppUtils.hideProgress(activity);
            deliverResult(response);
        }

        private LoginResponse parseResponse(HttpResponse response, InputStream inputStream) {
            LoginResponse loginResponse = null;
            int messageRes = 0;
            // A null response or a body that failed to open gives not_resp; a reader that could
            // not be created gives server_response_corr.
            if (response != null && inputStream != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.error(tag, e.toString());
                }
                if (reader != null) {
                    return LoginParser.parse(reader);
                } else {
                    messageRes = R.string.server_response_corr;
                }
            } else {
                messageRes = R.string.not_resp;
            }
            // Set only on failure; deliverResult passes it to the listener with the null result.
            errorMessage = activity.getString(messageRes);

            // Still null here, since only the success branch returns a parsed value.
            return loginResponse;
        }
    }
}
