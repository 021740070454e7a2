package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import iptv.app.AppContext;

/**
 * The settings kept in the "IPTV" preferences (favourite channels, the protect code, where the film
 * database lives) and the image loader's options.
 */
public class UserSettings {

    private static UserSettings instance;

    private final DisplayImageOptions displayOptions;

    private UserSettings() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.DKGRAY))
                .showImageOnFail(new ColorDrawable(Color.GRAY))
                .cacheInMemory(true)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("IPTV", Context.MODE_PRIVATE);
    }

    /**
     * Ids of the favourite channels, stored as "favorites": a comma-separated list.
     */
    public List<Integer> getFavorites() {
        List<Integer> ids = new ArrayList<>();
        // An empty preference splits into one empty string, which is skipped, so no favourites
        // gives an empty list. An entry that is not a number makes Integer.valueOf throw.
        for (String id : prefs().getString("favorites", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    public void setFavorites(List<Integer> ids) {
        StringBuilder value = new StringBuilder();
        for (Integer id : ids) {
            // Commas go only between ids: [3, 7] is stored as "3,7", and an empty list is stored
            // as "".
            value.append(value.length() == 0 ? "" : ",").append(id);
        }
        // commit writes before it returns. Its result is ignored.
        prefs().edit().putString("favorites", value.toString()).commit();
    }

    /**
     * The code that opens protected channels and films, as the settings screens store it.
     */
    public String getProtectCode() {
        return prefs().getString("protectedPass", "");
    }

    public void setProtectCode(String code) {
        prefs().edit().putString("protectedPass", code).commit();
    }

    /**
     * FilmDatabase keeps iptv.db in this directory.
     */
    public String getStoragePath() {
        return context().getFilesDir().getAbsolutePath();
    }

    /**
     * Display options: a dark placeholder while loading, a grey one when loading fails.
     */
    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    /**
     * Logs the images that fail to load.
     */
    public SimpleImageLoadingListener getLoadingListener() {
        // Each call returns a new listener.
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.warn("UserSettings", "Can not load " + imageUri + ": " + failReason.getType());
            }
        };
    }
}
