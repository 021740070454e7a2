/*
 * Shows a full-screen SurfaceView and plays on it the "path" string of the "channel" bundle extra,
 * with an ExoPlayer built in onCreate and released in onDestroy. Without the bundle or the path,
 * the player is still built but gets no media.
 */
package tv.brivira.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import app.base.BaseActivity;

/**
 * The "Exo Player" choice: plays the "path" of the "channel" extra with ExoPlayer on a full-screen
 * surface.
 */
public class VideoPlayerActivity extends BaseActivity {

    private ExoPlayer player;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        Bundle channel = getIntent().getBundleExtra("channel");
        path = channel == null ? null : channel.getString("path");
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surfaceView);
        if (path != null) {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(path)));
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate always builds the player, so it is non-null here.
        player.release();
        super.onDestroy();
    }
}
