package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;

import data.FilmDatabase;
import iptv.model.CatalogPage;
import app.util.AppUtils;
import app.util.Logger;

/**
 * Runs the FilmDatabase update in the background with a progress indicator; no result or error is
 * delivered to a caller.
 */
public class UpdateTask {

    private final String tag = "UpdateTask";

    private Activity activity;

    private CatalogPage catalogPage;

    public UpdateTask(Activity activity, CatalogPage catalogPage) {
        this.activity = activity;
        this.catalogPage = catalogPage;
    }

    public void start() {
        Logger.debug("UpdateTask", "Started");
        // Runs on the shared thread pool like RemoteTask.runTask; this class does not extend it.
        new UpdateWorker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class UpdateWorker extends AsyncTask<Void, HttpResponse, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            long dbUpdateStartTime = System.currentTimeMillis();
            // Only the duration and the added count are logged; the return value is otherwise
            // discarded.
            int added = FilmDatabase.getInstance().sync(catalogPage);
            long dbUpdateTime = System.currentTimeMillis() - dbUpdateStartTime;
            Logger.debug("UpdateTask", "DB update done in " + dbUpdateTime + " msec. added: " + added);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            AppUtils.hideProgress(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(activity);
        }

    }

}
