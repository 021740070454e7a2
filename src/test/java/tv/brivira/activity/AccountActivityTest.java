/*
 * Robolectric tests that drive the account screen through its sign-in paths: automatic sign-in
 * from a stored account, failed and unreadable replies, and manual sign-in through the form, plus
 * the mail and site links, the progress dialog and the help screen. Each test builds an activity,
 * drains the main looper, and then polls with waitFor for results that arrive asynchronously from
 * the stub server inherited from AppTestCase. The stub's recorded requests show what the app sent.
 * Outcomes are read back from the LoginResponse singleton, the started intents, the latest toast
 * and the shared preferences.
 */
package tv.brivira.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.AppTestCase;
import iptv.model.LoginResponse;
import tv.gudzontv.mobile.R;

public class AccountActivityTest extends AppTestCase {

    /**
     * setup() runs create, start, postCreate, resume and visible. The idle then runs the tasks
     * posted during startup, so the screen is settled before any assertion.
     */
    private AccountActivity start() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void autoSignInOpensTabs() {
        // With an account stored before start, the screen signs in without input, and the first
        // request to the stub is expected to carry that login.
        storeAccount("demo", "demo123");
        AccountActivity activity = start();
        // The next activity starts only after the reply comes back, so the test polls. peek leaves
        // the intent queued, so getNextStartedActivity on the following line still returns it.
        waitFor("the tabs", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentTabsPager.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(LoginResponse.getInstance().getSid());
        assertEquals("demo", stub.requests().get(0).get("login"));
    }

    @Test
    public void withoutAutoSignInShowsTheHints() {
        // With no stored account, nothing is sent. The visibility checked is that of the hint's
        // parent, not of the hint itself.
        AccountActivity activity = start();
        View hint = activity.findViewById(R.id.login_hint);
        assertEquals(View.VISIBLE, ((View) hint.getParent()).getVisibility());
        assertTrue(stub.requests().isEmpty());
        // The click switches to the sign-in form. The idle lets that switch run before the form's
        // field is looked up.
        hint.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.existing_acc_username_text));
    }

    @Test
    public void failedAutoSignInShowsTheFormAndTheMessage() {
        // With a wrong password, the server's error text arrives as a toast. The screen stays on
        // the hints and starts no other activity.
        storeAccount("demo", "wrong");
        AccountActivity activity = start();
        waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.login_hint).getParent()).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The API base is a static field, so pointing it at the stub's /stream path affects every
        // later activity in this test. The reply there is not a login reply, so the
        // server_response_corr message is expected.
        data.ApiClient.baseUrl = stub.url() + "/stream";
        storeAccount("demo", "demo123");
        AccountActivity unreadable = start();
        waitFor("the unreadable reply", () -> ShadowToast.getTextOfLatestToast().equals(unreadable.getString(R.string.server_response_corr)));
        assertEquals(View.VISIBLE, ((View) unreadable.findViewById(R.id.login_hint).getParent()).getVisibility());
    }

    @Test
    public void signInRemembersTheAccount() {
        // Another account and an extra setting are stored first, so the test can see that signing
        // in as a different user replaces the credentials and drops that setting.
        prefs().edit().putString("login", "guest").putString("pass", "guest123").putBoolean("oneSection", false).commit();
        AccountActivity activity = start();
        activity.findViewById(R.id.login_hint).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText login = activity.findViewById(R.id.existing_acc_username_text);
        EditText pass = activity.findViewById(R.id.existing_acc_pass_text);
        // With an empty login the click sends no request, and this is checked at once with no
        // wait.
        login.setText("");
        activity.findViewById(R.id.existing_acc_login).performClick();
        assertTrue("an empty login sends nothing", stub.requests().isEmpty());

        login.setText("demo");
        pass.setText("bad");
        activity.findViewById(R.id.existing_acc_login).performClick();
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());

        pass.setText("demo123");
        // Ticking remember_me before the successful click is what is expected to write the new
        // login and password into the preferences.
        activity.findViewById(R.id.remember_me).performClick();
        activity.findViewById(R.id.existing_acc_login).performClick();
        waitFor("the tabs", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("demo", prefs().getString("login", ""));
        assertEquals("demo123", prefs().getString("pass", ""));
        assertFalse("another account drops the old one's settings", prefs().contains("oneSection"));
        assertNotNull(LoginResponse.getInstance());
    }

    @Test
    public void theSendAndSubscriptionLinksOpenMailAndTheSite() {
        // Each getNextStartedActivity call takes the oldest queued intent. The first is a chooser
        // wrapping an ACTION_SEND mail with one address in EXTRA_EMAIL. The second is an
        // ACTION_VIEW for the site.
        AccountActivity activity = start();
        activity.findViewById(R.id.account_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.subscribtion_hint).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://example.com/", site.getDataString());
    }

    @Test
    public void progressShowsWhileSigningIn() {
        storeAccount("demo", "demo123");
        // The activity is only created here, so the fragment callbacks can be registered before
        // the progress fragment starts. After a full setup() the dialog could already have come
        // and gone.
        org.robolectric.android.controller.ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).create();
        AccountActivity activity = controller.get();
        // A one-element array gives the anonymous callback a flag it can set.
        final boolean[] shown = new boolean[1];
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentStarted(android.support.v4.app.FragmentManager fm, android.support.v4.app.Fragment f) {
                        // OR-ing keeps the flag true once any ProgressDialogFragment has started
                        // with its dialog showing.
                        shown[0] |= f instanceof app.ui.ProgressDialogFragment && ((app.ui.ProgressDialogFragment) f).getDialog().isShowing();
                    }
                }, false);
        controller.start().postCreate(null).resume().visible();
        // Once the sign-in has finished, the idle runs the dismissal, and then no fragment tagged
        // "progress" is left.
        waitFor("the end of the sign-in", () -> LoginResponse.getInstance() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void helpShowsTheHelpText() {
        // The help screen is expected to show the help_text string resource as it stands.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(activity.getString(R.string.help_text),
                ((android.widget.TextView) activity.findViewById(R.id.help_text)).getText().toString());
    }
}
