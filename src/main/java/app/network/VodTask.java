/*
 * Loads one page of the video catalog and delivers it as a CatalogPage through deliverResult. The
 * constructor stores the listener, activity and params on RemoteTask fields and sets the log tag,
 * and execute starts a VodWorker via runTask. The worker calls ApiClient.vodList with the stored
 * params, parses the body with CatalogResponseParser, and logs how long the request and the
 * parsing took. When showProgress is true, the indicator is shown in onPreExecute and hidden in
 * onPostExecute or onCancelled.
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
import iptv.model.CatalogPage;
import app.parser.CatalogResponseParser;
import app.util.AppUtils;
import android.util.JsonReader;
import app.util.Logger;
import tv.gudzontv.mobile.R;

/**
 * Чтение каталога видеоматериалов
 */
public class VodTask extends RemoteTask {

    /**
     * Fixed for the task. It gates all three indicator calls, so a task built with false never
     * touches the indicator.
     */
    private boolean showProgress;

    public VodTask(FragmentActivity activity, Map<String, String> params, ResponseListener listener, boolean showProgress) {
        tag = "VodTask";
        this.listener = listener;
        this.activity = activity;
        this.params = params;
        this.showProgress = showProgress;
    }

    @Override
    public void execute() {
        runTask(new VodWorker());
    }

    private class VodWorker extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            InputStream in = null;

            long start = System.currentTimeMillis();
            // The worker's own params argument shadows the field, hence VodTask.this.params.
            HttpResponse httpResponse = ApiClient.vodList(activity, VodTask.this.params);
            if (httpResponse != null) {
                try {
                    in = httpResponse.getEntity().getContent();
                } catch (IOException e) {
                    Logger.error("IOEx", e.toString());
                }
            }
            // This time covers the call and opening the body. If the entity streams from the
            // connection, the parser reads the body afterwards, and its transfer time shows up
            // under parsing time.
            Logger.debug(tag, "Request time (ms): " + (System.currentTimeMillis() - start));

            start = System.currentTimeMillis();
            CatalogPage result = parseResponse(httpResponse, in);
            Logger.debug(tag, "Parsing time (ms): " + (System.currentTimeMillis() - start));
            return result;
        }

        private CatalogPage parseResponse(HttpResponse httpResponse, InputStream in) {
            if (httpResponse != null && in != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                if (reader != null) {
                    return CatalogResponseParser.parse(reader);
                } else {
                    errorMessage = activity.getString(R.string.server_response_corr);
                }
            } else {
                errorMessage = activity.getString(R.string.not_resp);
            }
            // null with errorMessage set marks failure. A parser result is returned as is, even if
            // it is null.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (showProgress) {
                AppUtils.hideProgress(activity);
            }
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                AppUtils.showProgress(activity);
            }
        }

        @Override
        protected void onCancelled() {
            if (showProgress) {
                // onPostExecute is not called after cancellation, so the indicator is hidden here
                // instead.
                AppUtils.hideProgress(activity);
            }
        }

    }

}
