package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Locale;

import app.listener.ResponseListener;
import app.ui.ProgressDialogFragment;
import data.ApiClient;
import iptv.api.ApiResponse;
import iptv.api.ErrorInfo;
import iptv.app.AppContext;
import iptv.model.LoginResponse;
import tv.gudzontv.mobile.R;

/**
 * App-wide helpers: start-up, the progress dialog, error texts, guide days, the channel-list
 * reload flag and the running requests.
 */
public class AppUtils {

    private static final String PROGRESS_TAG = "progress";

    private static boolean updateNeeded;
    private static ProgressDialogFragment progress;
    private static int progressCount;
    private static final Map<AsyncTask<?, ?, ?>, String> requests = new HashMap<>();

    /**
     * Makes the new session of a background re-login the current one.
     */
    public static final ResponseListener defaultListener = new ResponseListener() {
        @Override
        public void onResponse(Object result, String error) {
            // The session is replaced only for a LoginResponse that came back with no error text
            // and carries no error of its own.
            if (error.isEmpty() && result instanceof LoginResponse && ((LoginResponse) result).getError() == null) {
                LoginResponse.setInstance((LoginResponse) result);
            }
        }
    };

    /**
     * Keeps the application context, points the API client at the "host" setting unless it points
     * somewhere already, and starts the image loader.
     */
    public static void init(Context context) {
        AppContext.getInstance().setContext(context.getApplicationContext());
        String host = context.getString(R.string.host);
        // A baseUrl that is already set wins over the resource. A trailing slash is removed so
        // that paths like "/report" join cleanly, for example "host/" becomes "host".
        if (ApiClient.baseUrl.isEmpty()) {
            ApiClient.baseUrl = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        }
        // The image loader is started only once per process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Shows the progress dialog; nested calls share one dialog until the last hideProgress.
     */
    public static void showProgress(Activity activity) {
        // The count rises even when no dialog is shown, for a finishing or non-fragment activity,
        // so every call needs a matching hideProgress.
        if (progressCount++ == 0 && activity instanceof FragmentActivity && !activity.isFinishing()) {
            progress = ProgressDialogFragment.newInstance();
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(progress, PROGRESS_TAG).commitAllowingStateLoss();
        }
    }

    public static void hideProgress(Activity activity) {
        // Extra calls at zero are ignored, so the count never goes negative.
        if (progressCount > 0 && --progressCount == 0 && progress != null) {
            progress.dismissAllowingStateLoss();
            progress = null;
        }
    }

    /**
     * The server's message for an error, or its code when it sent none.
     */
    public static String getErrorMessage(ErrorInfo error, Context context) {
        return error.getMessage() != null ? error.getMessage() : context.getString(R.string.server_response_corr) + " (" + error.getCode() + ")";
    }

    /**
     * The text of the message a settings reply carries, or null when it has none.
     */
    public static String getResult(ApiResponse response) {
        return response.getMessage() == null ? null : response.getMessage().getText();
    }

    /**
     * The start of a ddMMyy day, in epoch milliseconds of this device's time zone.
     */
    public static long dateToMillis(String date) {
        try {
            // The parse uses the device's default time zone and gives midnight of that day.
            return new SimpleDateFormat("ddMMyy", Locale.UK).parse(date).getTime();
        } catch (ParseException e) {
            // Text that cannot be parsed becomes an IllegalArgumentException whose message is the
            // text.
            throw new IllegalArgumentException(date, e);
        }
    }

    public static long millisToSeconds(long millis) {
        // Integer division truncates, so 1999 gives 1.
        return millis / 1000;
    }

    /**
     * Set when the server settings change, so the channel list reloads when it is shown again.
     */
    public static void setUpdateNeeded(boolean needed) {
        updateNeeded = needed;
    }

    public static boolean isUpdateNeeded() {
        return updateNeeded;
    }

    /**
     * Screen views are logged: the analytics service is not part of this build.
     */
    public static void trackScreen(String screen) {
        Logger.info("Screen", screen);
    }

    /**
     * Keeps a running request under the screen whose listener it reports to, and forgets the
     * finished ones.
     */
    public static synchronized void addRequest(ResponseListener listener, AsyncTask<?, ?, ?> task) {
        for (Iterator<AsyncTask<?, ?, ?>> it = requests.keySet().iterator(); it.hasNext(); ) {
            // Finished tasks are pruned on every add so that the map does not keep growing.
            if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
                it.remove();
            }
        }
        // A request with no listener is not kept, so cancelRequests never reaches it.
        if (listener != null) {
            // An anonymous listener counts for its enclosing class. Screens with the same simple
            // name share one entry.
            Class<?> screen = listener.getClass().isAnonymousClass() ? listener.getClass().getEnclosingClass() : listener.getClass();
            requests.put(task, screen.getSimpleName());
        }
    }

    /**
     * Cancels the requests still running for the screen of that simple class name.
     */
    public static synchronized void cancelRequests(String screen) {
        for (Iterator<Map.Entry<AsyncTask<?, ?, ?>, String>> it = requests.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<AsyncTask<?, ?, ?>, String> request = it.next();
            if (request.getValue().equals(screen)) {
                // cancel(true) also interrupts a running task.
                request.getKey().cancel(true);
                it.remove();
            }
        }
    }
}
