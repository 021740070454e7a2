/*
 * Robolectric tests for three player screens: two built on the platform MediaPlayer and one built
 * on ExoPlayer. The helpers build the channel intent and register each stream path with
 * ShadowMediaPlayer so it can be played. Other helpers read the activity's private mediaPlayer
 * field by reflection, fire the surface callbacks by hand, report a 640×360 picture, and tap the
 * placeholder buttons whose word label is the frame's second child. The jump tests register every
 * target path before tapping, because each jump makes the player load a new path.
 */
package tv.brivira.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.AppTestCase;
import tv.gudzontv.mobile.R;

public class PlayersTest extends AppTestCase {

    /**
     * Registers a 60 s duration with no preparation delay. Times are in seconds: gmt_next is one
     * hour after gmt, so gmt 1000 gives a gmt_next of 4600.
     */
    private static Intent channel(Class<?> player, String path, long gmt, boolean live) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Bundle extras = new Bundle();
        extras.putString("path", path);
        extras.putLong("gmt", gmt);
        extras.putLong("gmt_next", gmt + 3600);
        extras.putInt("cid", 1);
        extras.putString("info", "Новости");
        extras.putBoolean("isLive", live);
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("channel", extras);
    }

    /**
     * getDeclaredField looks only at the activity's own class, not at its superclasses. Any
     * reflection failure becomes an AssertionError, which fails the test.
     */
    private static MediaPlayer player(Object activity) {
        try {
            Field field = activity.getClass().getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A player counts as playing a path when its shadow's data source equals that path's data
     * source.
     */
    private static boolean plays(Object activity, String path) {
        return DataSource.toDataSource(path).equals(shadowOf(player(activity)).getDataSource());
    }

    /**
     * Returns the path so it can be registered and stored in one expression.
     */
    private static String registered(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    /** The stream reports its picture size, as the platform player does once it knows it. */
    private static void videoSize(MediaPlayer.OnVideoSizeChangedListener activity, MediaPlayer mediaPlayer) {
        // The shadow fields are set first, so getVideoWidth and getVideoHeight already return 640
        // and 360 when the activity's callback reads them.
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoWidth", 640);
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoHeight", 360);
        activity.onVideoSizeChanged(mediaPlayer, 640, 360);
    }

    private static void createSurface(SurfaceView view) {
        // The fake holder has no real surface. Calling surfaceCreated on every callback the
        // activity added is what the platform would do once a surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** Taps the middle of a placeholder button, where the word lies over it, as a finger does. */
    private static void tap(View button) {
        // The events use the frame's coordinates, so the centre of the button is hit when the
        // button sits at the frame's top-left. The idle runs whatever the click posts.
        ViewGroup frame = (ViewGroup) button.getParent();
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String word(View button) {
        // isShown is false when the label or any ancestor is hidden, and then null is returned.
        View word = ((ViewGroup) button.getParent()).getChildAt(1);
        return word.isShown() ? ((TextView) word).getText().toString() : null;
    }

    private static int colour(View button) {
        // getCurrent picks the drawable for the button's present state, so enabled and disabled
        // buttons give different colours.
        return ((android.graphics.drawable.GradientDrawable) ((ImageView) button).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void theNativePlayerPlaysJumpsAndHidesItsControls() throws Exception {
        signIn("demo", "demo123");
        // The programme starts two hours ago, in seconds. The jump targets are start + 30, start −
        // 300 and start + 1800, which is the middle of the hour between gmt and gmt_next.
        long start = System.currentTimeMillis() / 1000 - 7200;
        String path = stub.url() + "/stream/1.ts?gmt=" + start;
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, channel(PlayerActivity.class, path, start, false)).setup().get();
        // Read before playback begins, this is the colour of a disabled button.
        int disabled = colour(activity.findViewById(R.id.time_above));
        createSurface(activity.findViewById(R.id.surface));
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mediaPlayer = player(activity);
        assertTrue(plays(activity, path));
        videoSize(activity, mediaPlayer);
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(activity.findViewById(R.id.time_above).isEnabled());
        assertNotEquals("an enabled button shows another colour", disabled, colour(activity.findViewById(R.id.time_above)));
        assertEquals("+30 с", word(activity.findViewById(R.id.time_above)));

        String later = registered(stub.url() + "/stream/1.ts?gmt=" + (start + 30));
        String earlier = registered(stub.url() + "/stream/1.ts?gmt=" + (start - 300));
        String middle = registered(stub.url() + "/stream/1.ts?gmt=" + (start + 1800));
        tap(activity.findViewById(R.id.time_above));
        waitFor("the +30 s jump", () -> plays(activity, later));
        tap(activity.findViewById(R.id.time_before_alt));
        waitFor("the -5 min jump", () -> plays(activity, earlier));
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // Progress 500 with fromUser true, followed by the end of tracking, is expected to reload
        // the stream at start + 1800.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("the seek", () -> plays(activity, middle));
        // A second surfaceCreated must not fall back to the intent's original path.
        createSurface(activity.findViewById(R.id.surface));
        assertTrue("a new surface keeps the stream's place", plays(activity, middle));

        View info = activity.findViewById(R.id.tv_movie_descr);
        activity.findViewById(R.id.info_btn).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        activity.findViewById(R.id.info_btn).performClick();
        assertEquals(View.GONE, info.getVisibility());

        SeekBar volume = activity.findViewById(R.id.volume_seek_bar);
        // Volume progress maps one to one onto the music stream volume: 3 becomes 3.
        volume.setProgress(3);
        assertEquals(3, ((AudioManager) activity.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar brightness = activity.findViewById(R.id.brightness_seek_bar);
        // Brightness progress 10 is expected to become 25/255 of full brightness, about 0.098.
        brightness.setProgress(10);
        assertEquals(25 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        // Two clicks cycle the scale mode to fit horizontal. The width is the screen height × 640
        // / 360 in integer arithmetic, so a height of 480 gives 307200 / 360 = 853.
        activity.findViewById(R.id.full_screen_btn).performClick();
        activity.findViewById(R.id.full_screen_btn).performClick();
        assertEquals("fit horizontal keeps the picture's shape", PlayerActivity.getScreenHeight(activity) * 640 / 360,
                activity.findViewById(R.id.surface).getLayoutParams().width);

        // Seven seconds passes the 5 s hide delay. After the touch, one second lets the controls
        // slide back in before their toggles are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("controls hide after 5 s", View.GONE, activity.findViewById(R.id.show_volume).getVisibility());
        assertEquals("and their words", null, word(activity.findViewById(R.id.show_volume)));
        activity.findViewById(R.id.whole_layout).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the toggles come back once the controls slid in", View.VISIBLE, activity.findViewById(R.id.show_volume).getVisibility());
        assertEquals("Звук", word(activity.findViewById(R.id.show_volume)));
    }

    @Test
    public void aLiveStreamRefusesJumps() throws Exception {
        // A live stream refuses the jump with a toast, sends no request and keeps its path.
        signIn("demo", "demo123");
        String path = stub.url() + "/stream/2.ts";
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                channel(PlayerActivity.class, path, System.currentTimeMillis() / 1000 - 600, true)).setup().get();
        createSurface(activity.findViewById(R.id.surface));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.time_above_alt).performClick();
        assertEquals("Прямой эфир", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stub.requests().isEmpty());
        assertTrue(plays(activity, path));
    }

    @Test
    public void theSecondPlayerTogglesItsOverlays() throws Exception {
        String path = stub.url() + "/stream/3.ts";
        // An earlier instance is created and paused first, so the instance under test starts after
        // another one has already run.
        Robolectric.buildActivity(NewPlayerActivity.class, channel(NewPlayerActivity.class, path, 0, true)).setup().pause();
        NewPlayerActivity activity = Robolectric.buildActivity(NewPlayerActivity.class, channel(NewPlayerActivity.class, path, 0, true)).setup().get();
        SurfaceView surface = activity.findViewById(R.id.player_surface);
        createSurface(surface);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mediaPlayer = player(activity);
        assertTrue(plays(activity, path));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // 702 is MediaPlayer.MEDIA_INFO_BUFFERING_END, which is expected to hide the progress bar.
        shadowOf(mediaPlayer).invokeInfoListener(702, 0);
        assertEquals("buffering ends", View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        videoSize(activity, mediaPlayer);
        assertTrue(mediaPlayer.isPlaying());

        // The first tap on the surface hides the header and clears the system UI flags. The second
        // tap shows the header again and hides the system UI.
        assertTrue("the system UI starts hidden", (surface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        surface.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_overlay_header).getVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, surface.getSystemUiVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_overlay_header).getVisibility());
        assertTrue((surface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals("Размер", word(activity.findViewById(R.id.player_overlay_size)));
        // Tapping the size button is expected to stretch the surface to the full width of the
        // decor view.
        tap(activity.findViewById(R.id.player_overlay_size));
        assertEquals(activity.getWindow().getDecorView().getWidth(), surface.getLayoutParams().width);
    }

    @Test
    public void theExoPlayerPlaysThePath() {
        String path = stub.url() + "/stream/1.ts";
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, channel(VideoPlayerActivity.class, path, 0, true)).setup().get();
        // ReflectionHelpers reads the private player field. Its current media item should be the
        // intent's path, with play-when-ready already set.
        com.google.android.exoplayer2.ExoPlayer player = org.robolectric.util.ReflectionHelpers.getField(activity, "player");
        assertEquals(path, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }
}
