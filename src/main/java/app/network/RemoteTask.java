/*
 * Base for the network requests: holds the state subclasses fill in and the two steps they share.
 * runTask starts an AsyncTask on the parallel pool, and deliverResult routes a parsed ApiResponse
 * to the listener. Because the task is itself a ResponseListener, calling onResponse on it reruns
 * the request.
 */
package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import iptv.model.LoginResponse;

import java.util.Map;

import iptv.api.ApiResponse;
import iptv.api.ErrorInfo;

import app.listener.ResponseListener;

import app.util.AppUtils;
import app.util.Logger;

abstract class RemoteTask implements ResponseListener {

    protected String tag = "BaseTask";
    protected Map<String, String> params;
    protected String errorMessage = "";
    /**
     * Defaults to the task itself, so its own onResponse handling applies unless replaced.
     */
    protected ResponseListener callback = this;
    protected ResponseListener listener;
    protected Activity activity;


    public <P, T extends AsyncTask<P, ?, ?>> void runTask(T task, P... params) {
        AppUtils.addRequest(listener, task);
        // The thread-pool executor lets requests run in parallel instead of queueing on
        // AsyncTask's serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public abstract void execute();

    @Override
    public void onResponse(Object result, String errorMessage) {
        // Both arguments are ignored; the request is simply issued again.
        execute();
    }

    /**
     * Every outcome reaches listener.onResponse, success included. On parse failures errorMessage
     * holds the text set during parsing.
     */
    public void deliverResult(final Object result) {
        // result must be null or an ApiResponse, because the cast happens before any check.
        final ApiResponse response = (ApiResponse) result;
        if (response != null && response.getError() != null) {
            final ErrorInfo errorInfo = response.getError();
            // Codes 11 and 12 trigger a fresh login.
            if (errorInfo.getCode() == 11 || errorInfo.getCode() == 12) {
                Logger.error(tag, "Error no: " + errorInfo.getCode() + " Message: " + errorInfo.getMessage());
                LoginResponse.clearSid();
                (new LoginTask(LoginResponse.loadAuthParams(), AppUtils.defaultListener, activity, true)).execute();
            } else {
                listener.onResponse(result, errorInfo.getMessage());
            }
        } else {
            // A null result carries the parse error text; a successful one carries whatever
            // errorMessage holds, initially an empty string.
            listener.onResponse(result, errorMessage);
        }
    }
}
