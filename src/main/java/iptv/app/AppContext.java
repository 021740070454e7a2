package iptv.app;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class AppContext {

    /**
     * Created eagerly; getContext returns null until setContext is called, then whatever was set
     * last.
     */
    private static final AppContext instance = new AppContext();

    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
