/*
 * Holds one login reply: session id, session name, channel settings profile and error. Static
 * helpers read and write the saved credentials and session keys in a private SharedPreferences
 * file named IPTV. Each helper reaches that file through AppContext.getInstance().getContext(), so
 * the application context must exist before any of them runs. A static field holds the current
 * reply for the whole process.
 */
package iptv.model;

import android.app.Activity;
import android.content.SharedPreferences;

import iptv.api.ApiResponse;
import iptv.api.ErrorInfo;
import iptv.app.AppContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LoginResponse extends ApiResponse {

    /**
     * Null until setInstance is called; getInstance returns whatever was last set.
     */
    private static LoginResponse instance;
    private static boolean loggedIn;

    private String sid;
    private String sidName;
    private ChannelSettings profile;
    private ErrorInfo error;

    /**
     * Keeps the session keys rather than removing them: it writes an empty name and id through
     * saveSid, which also stamps a new sid_date.
     */
    public static void clearSid() {
        saveSid("","");
    }

    public static LoginResponse getInstance() {
        return instance;
    }

    /**
     * Returns an empty string when no login has been saved.
     */
    public static String loadLogin() {
        final SharedPreferences preferences = AppContext.getInstance().getContext().getSharedPreferences("IPTV", Activity.MODE_PRIVATE);
        return preferences.getString("login", "");
    }

    /**
     * The saved login and pass become empty strings when absent; the fixed device, softid and
     * settings values follow.
     */
    public static Map<String, String> loadAuthParams() {
        final Map<String, String> params = new HashMap<>();
        final SharedPreferences preferences = AppContext.getInstance().getContext().getSharedPreferences("IPTV", Activity.MODE_PRIVATE);
        if (preferences != null) {
            params.put("login", preferences.getString("login", ""));
            params.put("pass", preferences.getString("pass", ""));
        }
        params.put("device", "all");
        params.put("softid", "android_app");
        params.put("settings", "all");
        // System properties go in last, so a property named login.pass replaces the saved pass
        // under the key pass.
        final Properties props = System.getProperties();
        for (final String name : props.stringPropertyNames()) {
            if (name.startsWith("login.")) {
                params.put(name.replace("login.", ""), props.getProperty(name, ""));
            }
        }
        return params;
    }

    /**
     * Removes only login and pass; the sid, sid_name and sid_date keys stay.
     */
    public static void clearLogin() {
        final SharedPreferences preferences = AppContext.getInstance().getContext().getSharedPreferences("IPTV", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("login");
        editor.remove("pass");
        editor.commit();
    }

    public static void setLoggedIn(boolean loggedIn) {
        LoginResponse.loggedIn = loggedIn;
    }

    public static void setInstance(LoginResponse instance) {
        LoginResponse.instance = instance;
    }

    /**
     * Writes both values in one commit, replacing any saved pair; commit finishes writing before
     * it returns.
     */
    public static void saveLogin(String login, String password) {
        final SharedPreferences preferences = AppContext.getInstance().getContext().getSharedPreferences("IPTV", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("login");
        editor.remove("pass");
        editor.putString("login", login);
        editor.putString("pass", password);
        editor.commit();
    }

    /**
     * All three session keys change together in one commit.
     */
    public static void saveSid(String name, String sid) {
        final SharedPreferences preferences = AppContext.getInstance().getContext().getSharedPreferences("IPTV", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("sid_name");
        editor.remove("sid");
        editor.remove("sid_date");
        editor.putString("sid_name", name);
        editor.putString("sid", sid);
        // The save time is stored as the decimal string of System.currentTimeMillis, not as a
        // number.
        editor.putString("sid_date", Long.toString(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * Error info is kept in this class's own error field.
     */
    @Override
    public ErrorInfo getError() {
        return error;
    }

    @Override
    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public String getSid() {
        return sid;
    }

    public String getSidName() {
        return sidName;
    }

    public void setProfile(ChannelSettings profile) {
        this.profile = profile;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSidName(String sidName) {
        this.sidName = sidName;
    }
}
