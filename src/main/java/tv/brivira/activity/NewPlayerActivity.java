/*
 * Plays one channel stream full-screen with the platform MediaPlayer on a SurfaceView. onCreate
 * reads the stream path from the "channel" bundle, sets up the overlays and registers for surface
 * callbacks. The player is built and prepared asynchronously in surfaceCreated, since it needs the
 * surface as its display. Playback starts only after both onPrepared and a non-zero
 * onVideoSizeChanged have arrived, in either order, tracked by the prepared and startOnPrepare
 * flags. Taps on the video toggle the header, option and progress overlays, and onPause releases
 * the player.
 */
package tv.brivira.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.IOException;

import app.base.BaseActivity;

import app.util.PlaybackHelper;

import tv.gudzontv.mobile.R;

public class NewPlayerActivity extends BaseActivity
        implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {

    private static String streamUrl;
    private String tag = "NewPlayerActivity";
    private FrameLayout surfaceFrame;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private View optionOverlay;
    private View progressOverlay;
    private View headerOverlay;
    private ImageButton sizeButton;
    private Boolean controlsVisible = true;
    private int sizeMode = 3;

    private PlaybackHelper playerHelper;

    /**
     * prepared records onPrepared and startOnPrepare records a valid video size; startPlayback
     * runs from whichever of the two callbacks arrives second.
     */
    private boolean prepared;
    private boolean startOnPrepare;
    private int videoWidth;
    private int videoHeight;
    private ProgressBar progressBar;

    private void hideOverlays() {
        if (controlsVisible) {
            // Each overlay fades out and is then made INVISIBLE, which keeps its layout space, so
            // showing it again does not shift the other views.
            headerOverlay.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            optionOverlay.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

            headerOverlay.setVisibility(View.INVISIBLE);
            optionOverlay.setVisibility(View.INVISIBLE);
            progressOverlay.setVisibility(View.INVISIBLE);

            controlsVisible = false;
        }
    }

    private void toggleOverlays() {
        if (controlsVisible) {
            hideOverlays();
        } else {
            showOverlays();
        }
    }

    private final View.OnClickListener sizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cycles 0, 1, 2, 3 and wraps after 3: from 3 the next value is 0, from 0 it is 1;
            // starting at 3 makes the first press give 0.
            if (sizeMode == 3) {
                sizeMode = 0;
            } else {
                sizeMode++;
            }

            resizeVideo(sizeMode);

        }
    };

    private void resizeVideo(int sizeMode) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        final int screenWidth = getWindow().getDecorView().getWidth();
        final int screenHeight = getWindow().getDecorView().getHeight();

        Log.i(tag, "Video: " + videoWidth + "x" + videoHeight + " Screen: " + screenWidth + "x" + screenHeight);

        // The surface buffer takes the video's own pixel size while the view and its frame below
        // are stretched to the window, so a 720x576 stream in a 1920x1080 window is scaled to fill
        // it without keeping its aspect ratio.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);

        params.width = screenWidth;
        params.height = screenHeight;

        surfaceView.setLayoutParams(params);

        ViewGroup.LayoutParams surfaceParams = surfaceFrame.getLayoutParams();
        surfaceParams.width = screenWidth;
        surfaceParams.height = screenHeight;

        Log.i(tag, "surfaceFrame.setLayoutParams = " + surfaceParams.width + "x" + surfaceParams.height);
        surfaceFrame.setLayoutParams(surfaceParams);
        surfaceView.invalidate();
    }

    /**
     * Unlike hideOverlays there is no fade here; the overlays appear at once.
     */
    private void showOverlays() {
        if (!controlsVisible) {
            controlsVisible = true;

            headerOverlay.setVisibility(View.VISIBLE);
            optionOverlay.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void startPlayback() {
        Log.i(tag, "startVideoPlayback");
        // Reached only once the player is prepared and a size is known, so resizeVideo reads real
        // dimensions from the player.
        resizeVideo(0);
        mediaPlayer.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Log.i(tag, "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.i(tag, "onCompletion called");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nplayer);

        surfaceView = (SurfaceView) findViewById(R.id.player_surface);

        surfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);

        headerOverlay = findViewById(R.id.player_overlay_header);
        optionOverlay = findViewById(R.id.option_overlay);
        progressOverlay = findViewById(R.id.progress_overlay);

        sizeButton = (ImageButton) findViewById(R.id.player_overlay_size);

        sizeButton.setOnClickListener(sizeClickListener);

        // Hide the status bar
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("channel");
        // Removes every "/ts" first and then every backslash, so a\/b/ts becomes a\/b and then
        // a/b; replaceAll takes a regex, and the four backslashes in the source form the pattern
        // \\, which matches one backslash.
        streamUrl = bundle.getString("path").replace("/ts", "").replaceAll("\\\\", "");

        Log.i(tag, "url = " + streamUrl);

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playback helper is told of every tap before the overlay toggle flips
                // controlsVisible.
                playerHelper.onTap();

                toggleOverlays();

            }
        });

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        playerHelper = PlaybackHelper.create(this, surfaceView, 6);
        playerHelper.attach();

        playerHelper.start();

    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(tag, "Error code = " + what + " extra code = " + extra);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e(tag, "unknown media playback error");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e(tag, "MEDIA_ERROR_SERVER_DIED");
            default:
                Log.e(tag, "generic audio playback error");
        }

        // extra carries a detail code, such as an I/O or timeout failure, separately from the
        // error category in what.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e(tag, "IO media error");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e(tag, "media error, malformed");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e(tag, "unsupported media content");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e(tag, "media timeout error");
                break;
            default:
                Log.e(tag, "unknown playback error");
        }
        // Returning true marks the error as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is created only in surfaceCreated; if pause comes before that, there is none.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.i(tag, "onPrepared called");
        prepared = true;
        if (startOnPrepare) {
            startPlayback();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {

        Log.i(tag, "onVideoSizeChanged called");

        // A zero width or height means the size is not yet known, so playback waits for a later
        // callback with real values.
        if (width == 0 || height == 0) {
            Log.e(tag, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        // Set only after a valid size, so onPrepared alone never starts a stream whose size has
        // not arrived.
        startOnPrepare = true;
        videoWidth = width;
        videoHeight = height;
        if (prepared) {
            startPlayback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("surfaceChanged", "" + width + "x" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("surfaceCreated", "surfaceCreated");
        try {
            // A new player is made each time the surface is created, so each new surface gets its
            // own player.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    Log.i(tag, "onInfo = " + what);
                    // Returning false leaves the event unhandled.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        // Shows the spinner while the player refills its buffer.
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Hidden again once buffering ends or the first video frame is rendered.
                        progressBar.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);

            // streamUrl was set in onCreate, which runs before the surface callback can fire.
            mediaPlayer.setDataSource(streamUrl);
            // The display is the holder of the surface just created, which is why the player is
            // set up here rather than in onCreate.
            mediaPlayer.setDisplay(surfaceHolder);
            // The stream type must be set before preparation, or the player ignores it.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation runs in the background, and onPrepared or onError reports the outcome.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // Only logged; prepareAsync is skipped, so no prepare or info callbacks arrive for
            // this player.
            Log.e(tag, "Can not create player" + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(tag, "surfaceDestroyed");
    }
}
