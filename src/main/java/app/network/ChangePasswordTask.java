/*
 * Sends one settings-set request that replaces the account's protection code and passes the parsed
 * reply to deliverResult on the UI thread. execute starts a ChangePasswordWorker through runTask.
 * The worker builds the query from the two passwords held by the task, calls ApiClient.settingsSet
 * in doInBackground, and turns the reply into an ApiResponse with MessageResponseParser. On
 * failure the worker returns null and leaves a localized text in errorMessage, which goes out with
 * the result from onPostExecute.
 */
package app.network;

import android.app.Activity;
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
import iptv.api.ApiResponse;
import app.parser.MessageResponseParser;
import android.util.JsonReader;
import app.util.Logger;
import tv.gudzontv.mobile.R;

/**
 * Изменение пароля
 */
public class ChangePasswordTask extends RemoteTask {

    private String oldPassword;

    private String newPassword;

    /**
     * The listener and activity fields live on RemoteTask. activity is used later for the request
     * and for the error strings, so it must be non-null.
     */
    public ChangePasswordTask(ResponseListener listener, Activity activity, String oldPassword, String newPassword) {
        tag = "SetNewPasswordTask";
        this.listener = listener;
        this.activity = activity;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void execute() {
        runTask(new ChangePasswordWorker());
    }

    private class ChangePasswordWorker extends AsyncTask<Void, HttpResponse, Object> {
        @Override
        protected ApiResponse doInBackground(Void... params) {
            InputStream in = null;
            Map<String, String> query = new HashMap<>();
            query.put("var", "pcode");
            query.put("old_code", oldPassword);
            query.put("new_code", newPassword);
            // confirm_code is filled with the new value itself, so the request always carries a
            // matching confirmation.
            query.put("confirm_code", newPassword);
            HttpResponse httpResponse = ApiClient.settingsSet(activity, query);
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error(tag, e.toString());
                }
            }
            // A null response and an entity that could not be opened both reach parseResponse with
            // in null, and both end as not_resp.
            return parseResponse(httpResponse, in);
        }

        /**
         * Returns null in every error case. errorMessage is written only on those paths, so a
         * parsed reply leaves whatever errorMessage already held.
         */
        private ApiResponse parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    return MessageResponseParser.parse(reader);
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
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
