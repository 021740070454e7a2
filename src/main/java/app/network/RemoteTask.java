package app.network;

import android.app.Activity;
import android.os.AsyncTask;

import iptv.model.LoginResponse;

import java.util.Map;

import data.ApiResponse;
import data.ErrorInfo;

import callbacks.ResponseListener;

import common.AppUtils;
import common.Logger;

abstract class RemoteTask implements ResponseListener {

    protected String tag = "BaseTask";
    protected Map<String, String> params;
    protected String errorMessage = "";
    /**
     * Defaults to the task itself, so its own onError handling applies unless replaced.
     */
    protected ResponseListener callback = this;
    protected ResponseListener listener;
    protected Activity activity;


    /**
     * Runs on the shared thread pool, so several requests can be in flight at once.
     */
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public abstract void startLoading();

    @Override
    public void onError(Object result, String errorMessage) {
        // An error delivered to this task as listener starts the request again.
        startLoading();
    }

    /**
     * Every outcome reaches listener.onError, success included. On parse failures errorMessage
     * holds the text set during parsing.
     */
    public void handleResult(final Object result) {
        final ApiResponse response = (ApiResponse) result;
        if (response != null && response.getError() != null) {
            final ErrorInfo errorInfo = response.getError();
            // Codes 11 and 12 trigger a fresh login.
            if (errorInfo.getCode() == 11 || errorInfo.getCode() == 12) {
                Logger.error(tag, "Error no: " + errorInfo.getCode() + " Message: " + errorInfo.getMessage());
                LoginResponse.clearSid();
                (new LoginTask(LoginResponse.loadAuthParams(), AppUtils.defaultListener, activity, true)).startLoading();
            } else {
                listener.onError(result, errorInfo.getMessage());
            }
        } else {
            listener.onError(result, errorMessage);
        }
    }
}
