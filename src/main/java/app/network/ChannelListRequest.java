/*
 * Loads the channel group list with caller-supplied parameters and parses the JSON body into a
 * GroupsResult off the UI thread. Unlike the settings requests, the result goes through
 * RemoteTask.deliverResult, so server error codes 11 and 12 start a fresh login instead of
 * reaching the listener. Parse failures store their text in the inherited errorMessage. tag keeps
 * its inherited default here, and taskName is used only for this class's own log lines.
 */
package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import app.parser.GroupResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import iptv.model.GroupsResult;

import android.util.JsonReader;

import app.listener.ResponseListener;

import org.apache.http.HttpResponse;

import data.ApiClient;

import app.util.Logger;

import tv.gudzontv.mobile.R;

public class ChannelListRequest extends RemoteTask {
    private final String taskName = "ChannelsTask";

    /**
     * Fills the inherited fields that deliverResult relies on: listener receives the outcome, and
     * activity supplies strings and the context for any re-login.
     */
    public ChannelListRequest(Activity activity, Map<String,String> parameters, ResponseListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.params = parameters;
    }

    @Override
    public void execute() {
        runTask(new ChannelsFetcher());
    }

    private class ChannelsFetcher extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The outer map is named explicitly because plain params here is the doInBackground
            // varargs, which runTask passes empty.
            HttpResponse response = ApiClient.channelList(ChannelListRequest.this.params);
            InputStream inputStream = null;
            if(response != null){
                try {
                    inputStream = response.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            return parseResponse(response, inputStream);
        }

        @Override
        public void onPostExecute(Object response) {
            // deliverResult restarts login on error codes 11 and 12 and passes everything else to
            // the listener.
            deliverResult(response);
        }

        private GroupsResult parseResponse(HttpResponse response, InputStream inputStream) {
            GroupsResult result = null;
            int messageRes = 0;
            if (response != null && inputStream != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.error(taskName, e.getMessage());
                }
                if (reader != null) {
                    // Only the parser call is timed, not the network request.
                    long start = System.currentTimeMillis();
                    result = GroupResponseParser.parse(reader);
                    Logger.debug(taskName, "Parsing time (ms) : " + (System.currentTimeMillis() - start));
                    return result;
                } else {
                    messageRes = R.string.server_response_corr;
                }
            } else {
                // A null response or an unopened body both end up with not_resp.
                messageRes = R.string.not_resp;
            }

            // Written to the outer task's field, which deliverResult passes to the listener when
            // the result is null.
            errorMessage = activity.getString(messageRes);
            // result is still null at this point, so deliverResult falls through to passing
            // errorMessage.
            return result;
        }
    }
}
