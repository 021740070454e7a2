/*
 * Drives the settings tab of the main activity under Robolectric against the stub server from
 * AppTestCase. openSettings signs in, moves the pager to page 2 and keeps that fragment. shown()
 * then returns whatever screen fills its settings_fragment container. openServerSettings opens the
 * server settings and waits until they are ready. choose picks an entry from a row's list dialog.
 * The tests check labels, preferences, the requests each save sends, reports, the code screens and
 * Back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.AppTestCase;
import app.util.AppUtils;
import iptv.model.ChannelSettings;
import tv.brivira.activity.FragmentTabsPager;
import tv.gudzontv.mobile.R;

public class SettingsTest extends AppTestCase {

    private FragmentTabsPager activity;
    private Fragment options;

    private Fragment shown() {
        return options.getChildFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    private void openSettings() throws Exception {
        signIn("demo", "demo123");
        activity = Robolectric.buildActivity(FragmentTabsPager.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The page 2 fragment is taken only after the main looper idles, once the pager switch has
        // run.
        options = activity.getSupportFragmentManager().getFragments().get(2);
    }

    private ChangeSettingsFragment openServerSettings() throws Exception {
        openSettings();
        shown().getView().findViewById(R.id.change_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChangeSettingsFragment settings = (ChangeSettingsFragment) shown();
        // All five server rows must be enabled before any of them is used.
        waitFor("the five settings", () -> settings.getView().findViewById(R.id.ch_bitrate).isEnabled()
                && settings.getView().findViewById(R.id.ch_buffer).isEnabled() && settings.getView().findViewById(R.id.ch_server).isEnabled()
                && settings.getView().findViewById(R.id.ch_disposition).isEnabled() && settings.getView().findViewById(R.id.ch_timezone).isEnabled());
        return settings;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void choose(int row, int item) {
        shown().getView().findViewById(row).performClick();
        // The main looper idles after each click, so the dialog exists before its item is clicked
        // and the choice has been applied before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsScreenLinksToTheSiteAndReports() throws Exception {
        openSettings();
        shown().getView().findViewById(R.id.subscription).performClick();
        // The subscription row starts an ACTION_VIEW intent for the site address.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://example.com/", site.getDataString());
        // A long click on the label sends a report carrying the signed-in user and shows the sent
        // toast.
        shown().getView().findViewById(R.id.gudzon_label).performLongClick();
        waitFor("the report", () -> !stub.reports().isEmpty());
        assertEquals("demo", stub.reports().get(0).get("user"));
        assertEquals("Отчет отправлен", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverSettingsAreReadAndSaved() throws Exception {
        openServerSettings();
        assertEquals("Премиум", text(shown(), R.id.bitrate));
        assertEquals("1.5", text(shown(), R.id.buffer));
        assertEquals("Москва", text(shown(), R.id.server));
        assertEquals("3", text(shown(), R.id.timezone));
        // Clearing the requests after the load makes the counts below start at zero.
        stub.requests().clear();

        shown().getView().findViewById(R.id.ch_bitrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bitrate chooser lists three entries. Choosing item 2 shows its label and sends the
        // value 500.
        assertEquals("a label for each of the server's bitrates", 3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose(R.id.ch_bitrate, 2);
        assertEquals("Эко", text(shown(), R.id.bitrate));
        // One save sends five requests. The bitrate request is picked out by its var field.
        waitFor("the save", () -> stub.requests().size() == 5);
        Map<String, String> bitrate = stub.requests().stream().filter(r -> "bitrate".equals(r.get("var"))).findFirst().get();
        assertEquals("500", bitrate.get("val"));
        // A bitrate change flags the channel list for reload.
        assertTrue("the channel list reloads", AppUtils.isUpdateNeeded());

        choose(R.id.ch_server, 1);
        // The second save brings the total to 10 and sends the second server's address.
        waitFor("the second save", () -> stub.requests().size() == 10);
        assertEquals("Санкт-Петербург", text(shown(), R.id.server));
        assertTrue(stub.requests().stream().anyMatch(r -> "10.0.0.2".equals(r.get("val"))));

        // The player choice is stored in preferences as 1 and sends no request, so the count stays
        // 10.
        choose(R.id.ch_player, 1);
        assertEquals(1, prefs().getInt("playerChosen", 0));
        assertEquals("Native Player", text(shown(), R.id.player));
        assertEquals("the player stays local", 10, stub.requests().size());
        // Clears the timezone in the fragment's static settings. The next save then sends four
        // requests instead of five, and none of them is for the timezone.
        ReflectionHelpers.<ChannelSettings>getStaticField(ChangeSettingsFragment.class, "settings").setTimezone(null);
        choose(R.id.ch_server, 0);
        waitFor("a save without the setting that never came", () -> stub.requests().size() == 14);
        assertTrue(stub.requests().subList(10, 14).stream().noneMatch(r -> "timezone".equals(r.get("var"))));
        ToggleButton autoIn = shown().getView().findViewById(R.id.ch_auto_in);
        // The default given to getBoolean is the opposite of the new state, so the check fails if
        // the preference was not written.
        autoIn.setChecked(!autoIn.isChecked());
        assertEquals(autoIn.isChecked(), prefs().getBoolean("autoIn", !autoIn.isChecked()));

        shown().getView().findViewById(R.id.ch_report).performClick();
        waitFor("the report", () -> !stub.reports().isEmpty());
        assertEquals("demo", stub.reports().get(0).get("user"));

        // Back returns from the child screen to SettingsFragment and leaves the activity running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back pops the child screen", shown() instanceof SettingsFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void channelSettingsKeepTheSectionAndTheCodes() throws Exception {
        openServerSettings();
        shown().getView().findViewById(R.id.ch_chann).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ToggleButton) shown().getView().findViewById(R.id.ch_one_section)).performClick();
        // The one-section toggle is stored in preferences at once.
        assertTrue(prefs().getBoolean("oneSection", false));

        shown().getView().findViewById(R.id.ch_protected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shown().getView().findViewById(R.id.ch_password)).setText("1234");
        // Remember stores the typed code and shows the saved toast.
        shown().getView().findViewById(R.id.ch_remember).performClick();
        assertEquals("1234", prefs().getString("protectedPass", ""));
        assertEquals("Пароль сохранён", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The change screen checks the old code against the stored 1234. 1111 is refused and the
        // stored code stays. With 1234, the new code 5678 is stored and sent as new_code.
        shown().getView().findViewById(R.id.ch_protected_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment change = shown();
        ((EditText) change.getView().findViewById(R.id.ch_old_password)).setText("1111");
        ((EditText) change.getView().findViewById(R.id.ch_password)).setText("5678");
        change.getView().findViewById(R.id.ch_remember).performClick();
        waitFor("the refusal", () -> "Неверный старый код".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1234", prefs().getString("protectedPass", ""));

        ((EditText) change.getView().findViewById(R.id.ch_old_password)).setText("1234");
        change.getView().findViewById(R.id.ch_remember).performClick();
        waitFor("the change", () -> "Пароль изменен".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5678", prefs().getString("protectedPass", ""));
        assertEquals("5678", lastRequest("new_code"));
    }
}
