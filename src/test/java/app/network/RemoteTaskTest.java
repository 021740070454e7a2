/*
 * Runs the app's API requests against the stub server. A request refused for an expired session
 * leads to a new sign-in whose session id later requests send. Other server errors reach the
 * listener with the server's message, and an unreachable server gives the listener a fixed
 * no-response message.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.AppTestCase;
import app.listener.ResponseListener;
import iptv.api.ApiResponse;
import iptv.model.GroupsResult;
import iptv.model.LoginResponse;
import stub.ApiServer;

public class RemoteTaskTest extends AppTestCase {

    /**
     * Slot 0 holds the last result and slot 1 the last error given to the listener; both stay null
     * until a call arrives.
     */
    private final Object[] delivered = new Object[2];

    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onResponse(Object result, String error) {
            delivered[0] = result;
            delivered[1] = error;
        }
    };

    @Test
    public void anExpiredSessionSignsInAgainAndLaterRequestsCarryTheNewOne() throws Exception {
        signIn("demo", "demo123");
        String old = LoginResponse.getInstance().getSid();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // From here the stub refuses the session that signIn obtained, so the first channel
        // request fails.
        stub.expireSessions();
        new ChannelListRequest(activity, new HashMap<String, String>(), listener).execute();
        waitFor("the new session", () -> !old.equals(LoginResponse.getInstance().getSid()));
        assertNull("the refused request reaches no listener", delivered[1]);
        // signIn cleared the earlier requests, so request 0 is the refused channel request and
        // request 1 the new sign-in, made with the stored password.
        assertEquals("/api/json/login", stub.requests().get(1).get("path"));
        assertEquals("demo123", stub.requests().get(1).get("pass"));

        new ChannelListRequest(activity, new HashMap<String, String>(), listener).execute();
        waitFor("the channels", () -> delivered[0] != null);
        // On success the listener gets an empty error string, not null.
        assertEquals("", delivered[1]);
        assertEquals(2, ((GroupsResult) delivered[0]).getGroups().size());
        // Request 2 is the second channel request, and it sends the new session id under the
        // stub's session parameter name.
        assertEquals(LoginResponse.getInstance().getSid(), stub.requests().get(2).get(ApiServer.SID_NAME));
        assertNotEquals(old, stub.requests().get(2).get(ApiServer.SID_NAME));
    }

    @Test
    public void otherErrorsReachTheListenerWithTheServersMessage() throws Exception {
        signIn("demo", "demo123");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("cid", "99");
        params.put("dtime", "0");
        new EpgRequest(activity, listener, params, false).execute();
        waitFor("the error", () -> delivered[1] != null);
        // The stub answers channel 99 with error code 6 and this message, and the session is kept.
        assertEquals("Нет такого канала", delivered[1]);
        assertEquals(6, ((ApiResponse) delivered[0]).getError().getCode());
        assertNotNull(LoginResponse.getInstance());
    }

    @Test
    public void noServerGivesTheNoResponseMessage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // listener gets no result.
        data.ApiClient.baseUrl = "http://127.0.0.1:1";
        new VodTask(activity, new HashMap<String, String>(), listener, true).execute();
        waitFor("the failure", () -> delivered[1] != null);
        assertNull(delivered[0]);
        assertEquals("Сервер не отвечает", delivered[1]);
    }
}
