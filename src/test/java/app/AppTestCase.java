package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.ApiClient;
import iptv.app.AppContext;
import iptv.model.LoginResponse;
import stub.ApiServer;

/**
 * Runs the app under Robolectric against the stub API server, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Replaced for each test in resetApp and stopped after it.
     */
    protected static ApiServer stub;

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Static state outlives a test in Robolectric's class loader: each test starts anew, with a new stub. */
    @Before
    public void resetApp() throws Exception {
        // Port 0 asks for a free port, so tests need no fixed one. The stub's data comes from the
        // TSV file.
        stub = new ApiServer(0, "stubs/server/data.tsv");
        stub.start();
        ApiClient.baseUrl = stub.url();
        // The session, progress state and film cache live in statics, and each is put back to its
        // starting value.
        LoginResponse.setInstance(null);
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        setStatic(app.util.AppUtils.class, "progressCount", 0);
        setStatic(app.util.AppUtils.class, "progress", null);
        setStatic(app.util.AppUtils.class, "updateNeeded", false);
        setStatic(data.FilmDatabase.class, "instance", null);
        setStatic(data.FilmDatabase.class, "initialized", false);
        setStatic(app.ui.GenresFragment.class, "genres", new iptv.model.GenresResponse());
        // The animation lists outlive the main looper's frame message, which Robolectric drops between tests.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /**
     * Works on private fields too. The field must be static, since it is set with a null target.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("IPTV", Context.MODE_PRIVATE);
    }

    /** Stores the account as remember-me and auto sign-in leave it. */
    protected static void storeAccount(String login, String pass) {
        // commit, not apply, so the values are written before the next call reads them.
        prefs().edit().putString("login", login).putString("pass", pass).putBoolean("autoIn", true).putBoolean("rememberMe", true).commit();
    }

    /** A field of the last API call the stub received. */
    protected static String lastRequest(String key) {
        // Throws when no request has arrived since the last clear.
        return stub.requests().get(stub.requests().size() - 1).get(key);
    }

    /** Signs in as the app does at start, with the stored account: the session becomes current. */
    protected static void signIn(String login, String pass) throws Exception {
        storeAccount(login, pass);
        org.apache.http.HttpResponse response = ApiClient.login(LoginResponse.loadAuthParams());
        LoginResponse.setInstance(app.parser.LoginParser.parse(new android.util.JsonReader(
                new java.io.InputStreamReader(response.getEntity().getContent(), "UTF-8"))));
        // Clears the sign-in request so lastRequest sees only what the test itself causes.
        stub.requests().clear();
    }

    /** Ends a pull on the list as the library does when the finger is released past the limit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase view, boolean fromEnd) throws Exception {
        // Reads the library's private listener fields; renaming them in the library breaks this.
        Field one = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        Field two = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        one.setAccessible(true);
        two.setAccessible(true);
        // The single-callback listener wins when both are set.
        if (one.get(view) != null) {
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(view);
        } else if (fromEnd) {
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullUpToRefresh(view);
        } else {
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullDownToRefresh(view);
        }
    }

    /** Runs the main looper until the condition holds: the app's requests finish on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen seconds in all, checking about every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Lets queued main-thread callbacks run, including those posted from request threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the request threads time to run, since idling the looper does not run
                // them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }
}
