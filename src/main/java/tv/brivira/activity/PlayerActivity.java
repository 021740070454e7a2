/*
 * Plays one channel stream or archived programme full screen in landscape, with slide-in controls
 * for pause, jumps, zoom, volume and brightness. onCreate reads the "channel" bundle into fields,
 * builds the views and registers the surface callback. surfaceCreated then starts the MediaPlayer
 * and a 200 ms Handler loop that updates the elapsed-time label and seek bar. Video starts only
 * after both onPrepared and onVideoSizeChanged have fired for the current source. For archived
 * programmes, jump buttons and seek-bar drags send a LoadContentTask with "cid" and "gmt";
 * onResponse restarts playback on the returned URL and adopts the pending offset.
 */
package tv.brivira.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import compat.ApiLevel;

import device.DeviceInfo;

import iptv.model.MovieLink;

import app.listener.ResponseListener;

import android.support.v7.app.AppCompatActivity;

import app.network.LoadContentTask;

import app.util.AppUtils;
import app.util.Logger;

import tv.gudzontv.mobile.R;
import tv.brivira.view.VertSeekBar;

/**
 * The activity is its own listener for player, surface, click, animator and network callbacks, so
 * all of them read and write the same fields below.
 */
@SuppressLint("InlinedApi")
public class PlayerActivity extends AppCompatActivity
implements
MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener
        , Animator.AnimatorListener, ResponseListener {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private ToggleButton playPauseButton;
	private ImageButton infoButton;
	private ImageButton timeBeforeButton;
	private ImageButton timeAboveButton;
	private ImageButton timeBeforeAltButton;
	private ImageButton timeAboveAltButton;
    private ImageButton fullScreenButton;

	private RelativeLayout controlsContainer;
	private RelativeLayout seekBarContainer;
	private LinearLayout volumeContainer;
	private LinearLayout brightnessContainer;
	private ImageView showVolumeButton;
	private ImageView showBrightnessButton;
	/**
	 * Surface layout size saved in onPause and put back in onResume, so the chosen zoom survives a
	 * pause.
	 */
	private int savedWidth;
    private int savedHeight;
    /**
     * Set by onPause and cleared by onResume; it stops onResume from restoring a size that was
     * never saved.
     */
    private boolean paused;
	/**
	 * Static, so the sets are shared by every instance of the activity; surfaceCreated rebuilds
	 * both each time and the touch listener replays them.
	 */
	private static AnimatorSet seekBarAnimator;
	private static AnimatorSet controlsAnimator;

	private TextView infoText;

	private SeekBar seekBar;
	private VertSeekBar volumeSeekBar;
	private AudioManager audioManager;
	private TextView startTimeView;
	private TextView endTimeView;
	private Handler handler;
	/**
	 * Millisecond offset from programme start of the stream now playing; onResponse copies it from
	 * seekOffset, and it is added to the player position to get elapsed time.
	 */
	private int seekBase = 0;
    /**
     * Offset for the stream being requested; it becomes seekBase only if the request returns a
     * usable URL.
     */
    private int seekOffset = 0;
	/**
	 * Programme bounds in Unix seconds from the bundle; the live branches compare startTime with
	 * System.currentTimeMillis() / 1000.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Player position in ms used as the zero point for elapsed time; values below 1000 count as
	 * not yet captured, and progressRunnable keeps re-reading it until then.
	 */
	private long startPosition = 0;
    private int videoWidth;
    private int videoHeight;
	/**
	 * True once the hold animation has ended and the controls are off screen; the next touch then
	 * replays the animators.
	 */
	private boolean controlsHidden = false;
	/**
	 * True while the description is hidden, so the next info press shows it.
	 */
	private boolean infoVisible = true;
	/**
	 * Makes progressRunnable compute timeOffset only once.
	 */
	private boolean needsOffsetUpdate = true;
	/**
	 * sizeKnown and prepared are the two gates for startVideoPlayback; each callback sets its own
	 * flag and starts video only if the other flag is already set.
	 */
	private boolean sizeKnown;
	private boolean prepared = false;
    /**
     * After the first completion, further completion and error callbacks show no toast.
     */
    private boolean completed;
    private boolean isLive;
    private long timeOffset = 0;
    /**
     * Last seek-bar position set by the user, in per-mille of the programme span.
     */
    private int seekProgress;
    private VertSeekBar brightnessSeekBar;
	private Matcher timeMatcher;
	/**
	 * Screen brightness on the system's 0–255 scale; the brightness bar never stores less than 25.
	 */
	private int brightness;
	/**
	 * Indexed by zoomIndex, in the same order as the cases of the zoom switch in onClick.
	 */
	private static final String[] zoomLabels = {
			"100%", "Fill",
			"Fit horizontal", "4:3", "16:10", "16:9"};

    private MediaPlayer mediaPlayer;
    private String videoUrl;
	private String info;
    private int channelId;
	/**
	 * Starts at 0, so the first zoom press shows "Fill" and applies case 1.
	 */
	private int zoomIndex;
	/**
	 * Demands exactly two digits per field; formatTime output with three-digit hours or a negative
	 * part fails, and the label then shows "--:--:--".
	 */
	private static Pattern timePattern = Pattern.compile("\\d\\d:\\d\\d:\\d\\d");

	/**
	 * Finds and wires every control. It must run after onCreate has read info, startTime and
	 * endTime, and before startVideoPlayback, which needs the audioManager that initVolume sets
	 * here.
	 */
	private void initViews() {
		playPauseButton = (ToggleButton) findViewById(R.id.playpause);
		playPauseButton.setOnClickListener(this);

		timeBeforeButton = (ImageButton) findViewById(R.id.time_before);
		timeBeforeButton.setOnClickListener(this);

		timeBeforeAltButton = (ImageButton) findViewById(R.id.time_before_alt);
		timeBeforeAltButton.setOnClickListener(this);

		timeAboveButton = (ImageButton) findViewById(R.id.time_above);
		timeAboveButton.setOnClickListener(this);

		timeAboveAltButton = (ImageButton) findViewById(R.id.time_above_alt);
		timeAboveAltButton.setOnClickListener(this);

		infoButton = (ImageButton) findViewById(R.id.info_btn);
		infoButton.setOnClickListener(this);

        fullScreenButton = (ImageButton)findViewById(R.id.full_screen_btn);
		fullScreenButton.setOnClickListener(this);

		infoText = (TextView) findViewById(R.id.tv_movie_descr);
		if (null == info) {
			info = getString(R.string.no_info);
		}
		infoText.setText(info);

		controlsContainer = (RelativeLayout) findViewById(R.id.controll_container);
		seekBarContainer = (RelativeLayout) findViewById(R.id.seec_bar_container);

		startTimeView = (TextView) findViewById(R.id.start_time);
		endTimeView = (TextView) findViewById(R.id.end_time);

		// Shows programme length; for example a span of 3600 s shows "01:00:00".
		Logger.debug("MediaPlayerDemo", "Programm time = " + formatTime(endTime - startTime));
		endTimeView.setText(formatTime(endTime - startTime));

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// A start time of 0 means no programme timing, so the seek bar gets no max and no
		// listener, and enableControls later leaves it disabled.
		if (startTime == 0) {
			startTimeView.setText("00:00:00");
			endTimeView.setText("00:00:00");
		} else {
			// The seek bar works in per-mille of the programme span.
			seekBar.setMax(1000);
			setupSeekBarListener();
		}

		// Controls stay disabled until startVideoPlayback enables them.
		disableControls();

		volumeSeekBar = (VertSeekBar) findViewById(R.id.volume_seek_bar);
		// initVolume also stores audioManager, which the volume listener and startVideoPlayback
		// depend on.
		volumeSeekBar.setProgress(initVolume());
		setupVolumeListener();

		brightnessSeekBar = (VertSeekBar) findViewById(R.id.brightness_seek_bar);
		brightnessSeekBar.setMax(255);
        brightnessSeekBar.setKeyProgressIncrement(1);
		// If the system setting can't be read, the bar starts at the field's default of 0.
		try {
			brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			Log.e("MediaPlayerDemo", "Cannot access system brightness");
		}
		brightnessSeekBar.setProgress(brightness);
		setupBrightnessListener();

		volumeContainer = (LinearLayout) findViewById(R.id.volume_container);
		brightnessContainer = (LinearLayout) findViewById(R.id.brightness_container);

		showVolumeButton = (ImageView) findViewById(R.id.show_volume);
		showVolumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volumeContainer.setVisibility(volumeContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});

		showBrightnessButton = (ImageView) findViewById(R.id.show_brightness);
		showBrightnessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                brightnessContainer.setVisibility(brightnessContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Receives the result of a LoadContentTask started by a jump button or a seek-bar drag; error
	 * must be non-null, and an empty string means success.
	 */
	@Override
	public void onResponse(Object responseObj, String error) {
		if (!error.isEmpty()) {
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		} else {
			MovieLink movieLink = (MovieLink) responseObj;
			if (movieLink != null) {
				if (movieLink.getError() == null) {
					String url = movieLink.getUrl();
					if (null != url) {
						// Removes every "/ts" and every backslash (the regex matches one
						// backslash) before playing the URL.
						movieLink.setUrl(url.replace("/ts", "").replaceAll("\\\\", ""));
						startPlayback(movieLink.getUrl());
                        // The pending offset is adopted only here, after the new source is set, so
                        // a failed request leaves elapsed time based on the old stream.
                        seekBase = seekOffset;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.url_corrupted),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), AppUtils.getErrorMessage(movieLink.
							getError(), this), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.server_response_corr),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Attached only to the two hold animators, so this runs when the 5 s hold begins, after the
	 * slide-in.
	 */
	@Override
	public void onAnimationStart(Animator animator) {
		showVolumeButton.setVisibility(View.VISIBLE);
		showBrightnessButton.setVisibility(View.VISIBLE);
		findViewById(R.id.volume_label).setVisibility(View.VISIBLE);
		findViewById(R.id.brightness_label).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationCancel(Animator animator) {

	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	/**
	 * Runs at the end of each hold, once per set, so twice per cycle; every step here can safely
	 * repeat. The slide-out animations play after it.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onAnimationEnd(Animator animator) {
		controlsHidden = true;
        setFullScreenUi(true);
		showVolumeButton.setVisibility(View.GONE);
		showBrightnessButton.setVisibility(View.GONE);
		findViewById(R.id.volume_label).setVisibility(View.GONE);
		findViewById(R.id.brightness_label).setVisibility(View.GONE);

		volumeContainer.setVisibility(View.GONE);
		brightnessContainer.setVisibility(View.GONE);
		// Hiding the description here also sets infoVisible, so the next info press shows it
		// again.
		if (infoText.getVisibility() == View.VISIBLE) {
			infoText.setVisibility(View.GONE);
			infoVisible = true;
		}
	}

	/**
	 * Same teardown as onDestroy; releasePlayer nulls the player, so the later onDestroy pass
	 * finds nothing to release.
	 */
	@Override
	public void onBackPressed() {
		cancelProgressUpdates();
		resetPlaybackState();
		releasePlayer();
		super.onBackPressed();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		Logger.verbose("MediaPlayerDemo", "onBufferingUpdate percent:" + percent);
	}

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        LoadContentTask task;
        switch (view.getId()) {
            // ToggleButton flips its checked state before click listeners run. The player pauses
            // only when the button is now checked and video is playing; every other case starts
            // playback.
            case R.id.playpause:
                if ((mediaPlayer != null) && (playPauseButton != null)) {
                    if (playPauseButton.isChecked() && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        return;
                    }
                    mediaPlayer.start();
                    return;
                }
                break;
            // Shows and focuses the description when hidden, and hides it otherwise.
            case R.id.info_btn:
                if (infoVisible) {
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setFocusable(true);
                    infoText.requestFocus();
                    measureInfoText();
                    infoVisible = false;
                    return;
                }
                infoText.setVisibility(View.GONE);
                infoVisible = true;
                return;
            case R.id.full_screen_btn:
                // Wraps the cycle: at 5 the index resets so the next press lands on case 0 after
                // the increment.
                if (zoomIndex == 5) {
                    zoomIndex = -1;
                }
                // Without a player the source is taken as 1x1, which keeps the division in case 2
                // away from zero.
                int sourceWidth;
                int sourceHeight;
                if (mediaPlayer != null) {
                    sourceWidth = mediaPlayer.getVideoWidth();
                    sourceHeight = mediaPlayer.getVideoHeight();
                } else {
                    sourceHeight = sourceWidth = 1;
                }
                // Usable display size from getSize, which can be smaller than the real size used
                // in startVideoPlayback.
                int screenWidth = getScreenWidth(getApplicationContext());
                int screenHeight = getScreenHeight(getApplicationContext());
                ViewGroup.LayoutParams layoutParams = this.surfaceView.getLayoutParams();
                Toast.makeText(getApplicationContext(), zoomLabels[zoomIndex + 1], Toast.LENGTH_SHORT).show();
                // zoomIndex is bumped before the switch, so the toast names the label of the mode
                // applied.
                switch (++zoomIndex) {
                    default:
                        return;
                    // Native video pixels, not scaled.
                    case 0:
                        layoutParams.width = sourceWidth;
                        layoutParams.height = sourceHeight;
                        this.surfaceView.setLayoutParams(layoutParams);
                        Logger.info("MediaPlayerDemo", "Resize: counter = " + this.zoomIndex + ", video = " + screenWidth + "x" + screenHeight + ", player = " + layoutParams.width + "x" + layoutParams.height);
                        return;
                    // Stretches to the whole display and ignores the aspect ratio.
                    case 1:
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                        this.surfaceView.setLayoutParams(layoutParams);
                        Logger.info("MediaPlayerDemo", "Resize: counter = " + this.zoomIndex + ", video = " + screenWidth + "x" + screenHeight + ", player = " + layoutParams.width + "x" + layoutParams.height);
                        return;
                    // Example: a 1280x720 source on a 1080-pixel-high screen gives 1280 * 1080 /
                    // 720 = 1920 wide.
                    case 2:
                        layoutParams.height = screenHeight;
                        // The width follows the source's aspect ratio.
                        layoutParams.width = sourceWidth * screenHeight / sourceHeight;
                        this.surfaceView.setLayoutParams(layoutParams);
                        Logger.info("MediaPlayerDemo", "Resize: counter = " + this.zoomIndex + ", video = " + screenWidth + "x" + screenHeight + ", player = " + layoutParams.width + "x" + layoutParams.height);
                        return;
                    // Example on an 800x480 screen: the first height is 600 > 480, so the width
                    // becomes 792 and the height 594, and this repeats until the height is at most
                    // 480. Truncation makes the width drop by at least 1 per pass, so the loop
                    // ends.
                    case 3:
                        // Shrink the width by 1% until the height for this aspect ratio fits the screen
                        int height4x3 = (int) (0.75f * screenWidth);
                        int width4x3 = screenWidth;
                        while (true) {
                            if (height4x3 > screenHeight) {
                                width4x3 = (int) (width4x3 - 0.01 * width4x3);
                                height4x3 = (int) (width4x3 * 0.75f);
                                continue;
                            }
                            layoutParams.width = width4x3;
                            layoutParams.height = height4x3;
                            this.surfaceView.setLayoutParams(layoutParams);
                            break;
                        }
                        Logger.info("MediaPlayerDemo", "Resize: counter = " + this.zoomIndex + ", video = " + width4x3 + "x" + screenHeight + ", player = " + layoutParams.width + "x" + layoutParams.height);
                        return;
                    // Same shrinking loop with a 0.625 height factor (16:10).
                    case 4:
                        int height16x10 = (int) (0.625f * screenWidth);
                        int width16x10 = screenWidth;
                        while (true) {
                            if (height16x10 > screenHeight) {
                                width16x10 = (int) (width16x10 - 0.01 * width16x10);
                                height16x10 = (int) (width16x10 * 0.625f);
                                continue;
                            }
                            layoutParams.width = width16x10;
                            layoutParams.height = height16x10;
                            this.surfaceView.setLayoutParams(layoutParams);
                            break;
                        }
                        Logger.info("MediaPlayerDemo", "Resize: counter = " + this.zoomIndex + ", video = " + width16x10 + "x" + screenHeight + ", player = " + layoutParams.width + "x" + layoutParams.height);
                        return;
                    // Example: on 1920x1080, 0.5625 * 1920 = 1080 already fits, so the surface
                    // becomes 1920x1080 without shrinking.
                    case 5:
                        int height16x9;
                        int width16x9 = screenWidth;
                        while ((height16x9 = (int) (0.5625f * width16x9)) > screenHeight) {
                            width16x9 = (int) (width16x9 - 0.01 * width16x9);
                        }
                        layoutParams.width = width16x9;
                        layoutParams.height = height16x9;
                        this.surfaceView.setLayoutParams(layoutParams);
                        Logger.info("MediaPlayerDemo", "Resize: counter = " + this.zoomIndex + ", video = " + width16x9 + "x" + screenHeight + ", player = " + layoutParams.width + "x" + layoutParams.height);
                        return;
                }
            // Archive jump 30 s forward. gmt is the elapsed programme seconds, counted only once a
            // start position above 1000 has been captured, plus startTime + 30. Example: player at
            // 60000 ms with seekBase 0 gives gmt = startTime + 90 and seekOffset = 90000.
            case R.id.time_above:
                if (!isLive) {
                    startPosition -= 30;
                    startTimeView.setText("00:00:00");
                    Map<String, String> params = new HashMap<>();
                    params.put("cid", String.valueOf(channelId));
                    long gmt = 0;
                    if (startPosition > 1000 && null != mediaPlayer) {
                        gmt = (mediaPlayer.getCurrentPosition() + seekBase) / 1000;
                    }
                    gmt += startTime + 30;
                    seekOffset = (int) ((gmt - startTime) * 1000);
                    params.put("gmt", String.valueOf(gmt));
                    task = new LoadContentTask(this, this, params, "channel", isLive);
                    task.execute();
                    return;
                }
                // Live streams can't jump; only a toast is shown.
                Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT).show();
                return;
            // Same request as above, 300 s forward.
            case R.id.time_above_alt:
                if (!isLive) {
                    startPosition -= 300;
                    startTimeView.setText("00:00:00");

                    Map<String, String> params = new HashMap<>();
                    params.put("cid", String.valueOf(channelId));
                    long gmt = 0;
                    if (startPosition > 1000 && null != mediaPlayer) {
                        gmt = (mediaPlayer.getCurrentPosition() + seekBase) / 1000;
                    }
                    gmt += startTime + 300;
                    seekOffset = (int) ((gmt - startTime) * 1000);
                    params.put("gmt", String.valueOf(gmt));
                    task = new LoadContentTask(this, this, params, "channel", isLive);
                    task.execute();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT).show();
                return;
            // Same request, 30 s back: with 60 s elapsed, gmt = startTime + 30 and seekOffset =
            // 30000.
            case R.id.time_before:
                if (!isLive) {
                    startPosition += 30;
                    startTimeView.setText("00:00:00");

                    Map<String, String> params = new HashMap<>();
                    params.put("cid", String.valueOf(channelId));
                    long gmt = 0;
                    if (startPosition > 1000 && null != mediaPlayer) {
                        gmt = (mediaPlayer.getCurrentPosition() + seekBase) / 1000;
                    }
                    gmt = gmt + startTime - 30;
                    seekOffset = (int) ((gmt - startTime) * 1000);
                    params.put("gmt", String.valueOf(gmt));
                    task = new LoadContentTask(this, this, params, "channel", isLive);
                    task.execute();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT).show();
                return;
            // Same request, 300 s back.
            case R.id.time_before_alt:
                if (!isLive) {
                    startPosition += 300;
                    startTimeView.setText("00:00:00");

                    Map<String, String> params = new HashMap<>();
                    params.put("cid", String.valueOf(channelId));
                    long gmt = 0;
                    if (startPosition > 1000 && null != mediaPlayer) {
                        gmt = (mediaPlayer.getCurrentPosition() + seekBase) / 1000;
                    }
                    gmt = gmt + startTime - 300;
                    seekOffset = (int) ((gmt - startTime) * 1000);
                    params.put("gmt", String.valueOf(gmt));
                    task = new LoadContentTask(this, this, params, "channel", isLive);
                    task.execute();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT).show();
                return;
        }
    }

	/**
	 * Marks playback finished and shows the completion toast once.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		Logger.verbose("MediaPlayerDemo", "onCompletion called");
        if (completed) {
            return;
        }
		Toast.makeText(getApplicationContext(), getString(R.string.completion),
				Toast.LENGTH_SHORT).show();
        completed = true;
	}

	/**
	 * Applies the theme, hides the action bar, forces landscape and loads the layout, then reads
	 * the "channel" bundle. Views and the surface callback are set up only when the bundle exists
	 * and its path is not null.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);
		AppUtils.init(getApplicationContext());
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.hide();
		}
		setContentView(R.layout.mediaplayer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Bundle videoDataBundle = getIntent().getBundleExtra("channel");
        if (null != videoDataBundle) {
			if (videoDataBundle.containsKey("info"))
				info = videoDataBundle.getString("info");
			if (videoDataBundle.containsKey("path")) {
				videoUrl = videoDataBundle.getString("path");
				Log.w("URL", String.valueOf(videoUrl));
				// Returns before the surface callback is added, so no playback is ever attempted.
				if (null == videoUrl) {
					Toast.makeText(getApplicationContext(), getString(R.string.url_corrupted),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (videoDataBundle.containsKey("gmt")) {
				startTime = videoDataBundle.getLong("gmt");
            }
            if (videoDataBundle.containsKey("gmt_next")) {
                endTime = videoDataBundle.getLong("gmt_next");
                // A next-programme time of 0 is read as a one-hour programme.
                if (endTime == 0) {
                    endTime = startTime + 60 * 60;
                }
			}
			if (videoDataBundle.containsKey("cid"))
				channelId = videoDataBundle.getInt("cid");
			if (videoDataBundle.containsKey("isLive"))
                isLive = videoDataBundle.getBoolean("isLive");
			surfaceView = (SurfaceView) findViewById(R.id.surface);
			surfaceHolder = surfaceView.getHolder();
			initViews();
			View wholeLayout = findViewById(R.id.whole_layout);
			// Returns false so the touch is not consumed; animations replay only while the
			// controls are hidden.
			wholeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					view.performClick();
					if (controlsHidden) {
						seekBarAnimator.start();
						controlsAnimator.start();
						controlsHidden = false;
					}
					return false;
				}
			});
            // Added last, so surfaceCreated always finds the views and fields set up.
            surfaceHolder.addCallback(this);
            return;
		}
		Toast.makeText(getApplicationContext(), getString(R.string.data_corrupted),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		Logger.debug("MediaPlayerDemo", "Destroy called!");
		cancelProgressUpdates();
		resetPlaybackState();
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so a failure also shows the
	 * completion toast and sets completed.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
        if (completed) { return false; }
		Toast.makeText(getApplicationContext(), getString(R.string.no_info),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Pauses video, shows the toggle as paused and saves the surface size for onResume.
	 */
	@Override
	protected void onPause() {
        Logger.debug("MediaPlayerDemo", "Pause called!");
		if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (playPauseButton != null) {
			playPauseButton.setChecked(true);
        }
		if (surfaceView != null) {
            Logger.debug("MediaPlayerDemo", "Pauseif called!");
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            this.savedWidth = layoutParams.width;
            this.savedHeight = layoutParams.height;
            Logger.debug("MediaPlayerDemo", "Pause: " + this.savedWidth + "|" + this.savedHeight);
		}
        paused = true;
        super.onPause();
	}

	/**
	 * Starts video only if the size is already known; otherwise onVideoSizeChanged starts it.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		Logger.verbose("MediaPlayerDemo", "onPrepared called");
		prepared = true;
		if (!sizeKnown) {
            return;
        }
		startVideoPlayback();
	}

	/**
	 * Restores the size only after an onPause, so the first resume after onCreate leaves the
	 * layout alone.
	 */
	@Override
	protected void onResume() {
		Logger.debug("MediaPlayerDemo", "Resume called!");
        if ((surfaceView != null) && paused) {
            Logger.debug("MediaPlayerDemo", "Resumeif called!");
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            Logger.debug("MediaPlayerDemo", "Resume: " + this.savedWidth + "|" + this.savedHeight);
            layoutParams.width = savedWidth;
            layoutParams.height = savedHeight;
            surfaceView.setLayoutParams(layoutParams);
        }
        paused = false;
        super.onResume();
    }

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		Logger.info("MediaPlayerDemo", "onVideoSizeChanged called. " + width + " x " + height);
		// A zero dimension is replaced with 100 so the size gate still opens and playback can
		// start.
		if ((width == 0) || (height == 0)) {
			Logger.warn("MediaPlayerDemo", "invalid video width(" + width + ") or height(" + height + ")");
			height = 100;
			width = 100;
		}
		sizeKnown = true;
		videoWidth = width;
		videoHeight = height;
		if (prepared)
			startVideoPlayback();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.verbose("MediaPlayerDemo", "surfaceChanged called: " + format + "  " + width + "   " + height);
	}

	/**
	 * Runs each time a surface is created: rebuilds and plays the show/hold/hide animation once,
	 * applies full-screen flags, then attaches or starts the player.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.verbose("MediaPlayerDemo", "surfaceCreated called");
		setupAnimations();
		if (null != seekBarAnimator && null != controlsAnimator) {
			seekBarAnimator.start();
			controlsAnimator.start();
		}
        setFullScreenUi(true);
        // Playback starts only once the surface exists, because setDisplay needs a live holder. A
        // recreated surface goes to the player already there, so the stream keeps its place.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else {
            startPlayback(videoUrl);
        }
		// Without programme timing there is no elapsed-time polling.
		if (startTime == 0) {
			return;
		}
		// Clears callbacks on any earlier Handler before replacing it, so the progress loop never
		// runs twice.
		cancelProgressUpdates();
		handler = new Handler();
		handler.postDelayed(progressRunnable, 200);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.verbose("MediaPlayerDemo", "surfaceDestroyed called");
	}

	/**
	 * Controls slide up from 250 px below to -5, and the seek bar slides down from -250 to 0. Each
	 * cycle takes 600 ms to show, 5000 ms to hold and 500 ms to hide, 6.1 s in all.
	 */
	private void setupAnimations() {
		ObjectAnimator controlsShow = ObjectAnimator.ofFloat(this.controlsContainer,
				"translationY", 250, -5);
		controlsShow.setDuration(600);
		ObjectAnimator controlsHide = ObjectAnimator.ofFloat(this.controlsContainer,
				"translationY", -5, 250);
		controlsHide.setDuration(500);
		ObjectAnimator controlsShowWait = ObjectAnimator.ofFloat(this.controlsContainer,
				"translationY", -5, -5);
		controlsShowWait.setDuration(5000);

		ObjectAnimator seekBarShow = ObjectAnimator.ofFloat(this.seekBarContainer,
				"translationY", -250, 0);
		seekBarShow.setDuration(600);
		ObjectAnimator seekBarHide = ObjectAnimator.ofFloat(this.seekBarContainer,
				"translationY", 0, -250);
		seekBarHide.setDuration(500);
		ObjectAnimator seekBarShowWait = ObjectAnimator.ofFloat(this.seekBarContainer,
				"translationY", 0, 0);
		seekBarShowWait.setDuration(5000);

		controlsShowWait.addListener(this);
		seekBarShowWait.addListener(this);

		controlsAnimator = new AnimatorSet();
		// Each set plays the show animation, then holds for 5 s, then hides; the end of the hold
		// triggers onAnimationEnd(), which hides the controls.
		controlsAnimator.play(controlsShowWait).before(controlsHide).after(controlsShow);
		seekBarAnimator = new AnimatorSet();
		seekBarAnimator.play(seekBarShowWait).before(seekBarHide).after(seekBarShow);
	}

	/**
	 * Clears both readiness flags, so the new source needs fresh onPrepared and onVideoSizeChanged
	 * calls. An existing player is stopped and reset to idle so it accepts a new data source. Any
	 * exception is logged and shown as a toast.
	 */
	private void startPlayback(String data) {
		resetPlaybackState();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			} else
				mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(data);
            mediaPlayer.setDisplay(this.surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);

		} catch (Exception e) {
			Logger.error("MediaPlayerDemo", "Error: " + e.getMessage(), e);
			Toast.makeText(getApplicationContext(), getString(R.string.no_info), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Nulling the field lets later teardown calls return early and makes surfaceCreated build a
	 * new player.
	 */
	private void releasePlayer() {
		if (mediaPlayer == null)
			return;
		mediaPlayer.stop();
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	private void resetPlaybackState() {
        sizeKnown = false;
        prepared = false;
        videoHeight = 0;
		videoWidth = 0;
	}

	/**
	 * A null token removes every posting of progressRunnable on this Handler.
	 */
	private void cancelProgressUpdates() {

		if (handler == null) {
            return;
        }
		handler.removeCallbacks(this.progressRunnable, null);
	}

	/**
	 * The seek bar is enabled only when showSeek is true, which callers pass as "programme start
	 * is known".
	 */
	private void enableControls(boolean showSeek) {
		timeBeforeButton.setEnabled(true);
		timeAboveButton.setEnabled(true);
		timeBeforeAltButton.setEnabled(true);
		timeAboveAltButton.setEnabled(true);
		fullScreenButton.setEnabled(true);
		if (showSeek)
			seekBar.setEnabled(true);
	}

	private void disableControls() {
		timeBeforeButton.setEnabled(false);
		timeAboveButton.setEnabled(false);
		timeBeforeAltButton.setEnabled(false);
		timeAboveAltButton.setEnabled(false);
		fullScreenButton.setEnabled(false);
		seekBar.setEnabled(false);
	}

	/**
	 * Height of the default display as reported by getSize.
	 */
	@SuppressLint("NewApi")
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		return point.y;
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context) {
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		return point.x;
	}

	/**
	 * Called once both readiness flags are set. Mutes the player in silent ringer mode, enables
	 * controls, then sizes the surface and its buffer to the display's real size, which includes
	 * system bars, before starting.
	 */
	private void startVideoPlayback() {
		Logger.info("MediaPlayerDemo", "startVideoPlayback");

		// The player is muted in silent mode. audioManager is set in initVolume, which runs from
		// initViews.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			Logger.info("MediaPlayerDemo", "Sound: OFF");
			mediaPlayer.setVolume(0f, 0f);
		}
		enableControls(startTime != 0);
		if (null == mediaPlayer) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        int screenWidth = getScreenWidth(getApplicationContext());
        int screenHeight = getScreenHeight(getApplicationContext());

        final Display defaultDisplay = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        Logger.debug("MediaPlayerDemo", "holder size: " + screenWidth + "x" + screenHeight);
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(screenWidth, screenHeight);
        }
        Logger.debug("MediaPlayerDemo", "aspect ratio: " + (videoWidth / (float)videoHeight));
        // The surface always fills the display; the aspect ratio is only logged, and the zoom
        // button can change the size later.
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;

        surfaceView.setLayoutParams(layoutParams);
        Logger.debug("MediaPlayerDemo", "Layout: " + layoutParams.width + "x" + layoutParams.height + ", video: " + this.videoWidth + "x" + this.videoHeight);
        mediaPlayer.start();
	}

	/**
	 * progressRunnable reposts itself through here, so the 200 ms loop runs until
	 * cancelProgressUpdates removes it.
	 */
	private void scheduleProgressUpdate() {
		if (handler == null)
			return;
		handler.postDelayed(progressRunnable, 200);
	}

	/**
	 * Returns the current music-stream volume, or 0 when no audio service is returned.
	 */
	private int initVolume() {
		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
	}

	/**
	 * Polling stops while the thumb is dragged so the loop doesn't move it. On release, archives
	 * request the chosen time; for a live stream only a toast is shown. Polling then resumes if a
	 * Handler exists.
	 */
	private void setupSeekBarListener() {
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) return;
				seekProgress = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				cancelProgressUpdates();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			    // Example: with a 3600 s span, progress 250 asks for startTime + 900.
			    long readableSeekTime = startTime + seekProgress * (endTime - startTime) / 1000;
                seekOffset = (int) ((endTime - startTime) * seekProgress);
				if (!isLive) {
                    PlayerActivity.this.startTimeView.setText("00:00:00");

                    Map<String, String> timeSeek = new HashMap<>();
                    timeSeek.put("cid", String.valueOf(PlayerActivity.this.channelId));
                    timeSeek.put("gmt", String.valueOf(readableSeekTime));
                    LoadContentTask task = new LoadContentTask(PlayerActivity.this, PlayerActivity.this,
                            timeSeek, "channel", isLive);
                    task.execute();
                    if (null == handler) {
                        return;
                    }
                } else {
                    Toast.makeText(PlayerActivity.this.getApplicationContext(),
                            PlayerActivity.this.getString(R.string.live_bold), Toast.LENGTH_SHORT).
                            show();
                    if (null == handler) {
                        return;
                    }
                }
                handler.postDelayed(progressRunnable, 200);
			}
		});
	}

	/**
	 * Clamps the bar to the stream's maximum volume and sets it without sound or vibration.
	 */
	private void setupVolumeListener() {
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int maxVolume = audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
				if (maxVolume < progress) {
					setDeviceVolume(maxVolume);
				} else {
					setDeviceVolume(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	/**
	 * Keeps at least 25 of 255, writes the value to the system setting, then applies it to this
	 * window on the 0–1 scale: 25 becomes about 0.098 and 255 becomes 1.0.
	 */
	private void setupBrightnessListener() {
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (progress < 25) {
                    brightness = 25;
				} else {
                    brightness = progress;
                }
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				layoutParams.screenBrightness = (float)(brightness / 255.0);
				getWindow().setAttributes(layoutParams);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	private void measureInfoText() {
		String string;
		if (infoText != null && null != infoText.getText()) {
			string = infoText.getText().toString();
		} else {
			string = getString(R.string.no_info);
		}
		Rect r = new Rect();
		infoText.getPaint().getTextBounds(string, 0, string.length(), r);
	}

	/**
	 * Moves the seek bar to elapsed seconds over span in per-mille. Example for an archive:
	 * position 1,900,000 ms, start position 100,000 and seekBase 0 give 1800 s; with a span of
	 * 3600 that is progress 500. Live streams add the wall-clock seconds since startTime.
	 */
	private void updateSeekBar() {
		long span = endTime - startTime;
		long seconds = startPosition > 1000 && null != mediaPlayer ?
				(mediaPlayer.getCurrentPosition() - startPosition + seekBase) / 1000 : 0;
		if (isLive) {
			seconds += System.currentTimeMillis() / 1000 - startTime;
		}
		// Per-mille of the programme span in seconds; a span of zero would throw
		// ArithmeticException here.
		seekBar.setProgress((int) (seconds * 1000 / span));
	}

    /**
     * Layout flags are used only on devices without a fixed navigation bar where fullscreen layout
     * is supported. The navigation bar is dimmed when fixed and hidden otherwise. The decor view
     * always gets FULLSCREEN, whatever the argument.
     */
    @TargetApi(16)
    private void setFullScreenUi(boolean fullscreen) {
        int fullScreenUiFlag = 0;
        if (!DeviceInfo.hasFixedNavigationBar() && ApiLevel.supportsFullscreenLayout()) {
            fullScreenUiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (fullscreen) {
            if (DeviceInfo.hasFixedNavigationBar()) {
                fullScreenUiFlag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                fullScreenUiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        surfaceView.setSystemUiVisibility(fullScreenUiFlag);
    }

	/**
	 * Splits seconds into zero-padded h:m:s; for example 3725 gives "01:02:05". Hours above 99
	 * give three digits, which timePattern rejects.
	 */
	private String formatTime(long totalSeconds) {
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds - 3600 * hours) / 60;
		long seconds = (totalSeconds - 3600 * hours - 60 * minutes);
        String hoursPrefix;
        if (hours < 10) {
			hoursPrefix = "0";
        } else {
			hoursPrefix = "";
        }
		String hoursLabel = hoursPrefix + hours;

        String minutesPrefix;
        if (minutes < 10) {
			minutesPrefix = "0";
        } else {
			minutesPrefix = "";
        }
		String minutesLabel = minutesPrefix + minutes;

        String secondsPrefix;
        if (seconds < 10) {
			secondsPrefix = "0";
        } else {
			secondsPrefix = "";
        }
		String secondsLabel = secondsPrefix + seconds;

		return hoursLabel + ":" + minutesLabel + ":" + secondsLabel;
	}

	private void setDeviceVolume(int volume) {
		if (audioManager == null) {
            return;
        }
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * Runs on the Handler every 200 ms. It captures the start position, computes the live offset
	 * once, writes the elapsed time, then reschedules itself and updates the seek bar even when
	 * there is no player.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != mediaPlayer) {
				if (startPosition < 1000) {
					startPosition = mediaPlayer.getCurrentPosition();
				}
				if (needsOffsetUpdate) {
					long offset;
					if (isLive) {
                        offset = System.currentTimeMillis() / 1000 - startTime;
                    } else {
                        offset = startTime;
                    }
					timeOffset = offset;
					needsOffsetUpdate = false;
				}
				String time;
				if (isLive) {
					// Live time is the seconds since the captured start plus the programme second
					// reached when polling began.
					time = formatTime((mediaPlayer.getCurrentPosition() - startPosition) / 1000 + timeOffset);
					timeMatcher = timePattern.matcher(time);
					if (!timeMatcher.matches()) {
						startTimeView.setText("--:--:--");
					} else {
						startTimeView.setText(time);
					}
				} else {
					// Archive time counts from the stream's own offset. Example: seekBase 90000
					// plus 5000 ms of play gives 95 s, shown as "00:01:35".
					time = formatTime((mediaPlayer.getCurrentPosition() - startPosition + seekBase) / 1000);
					timeMatcher = timePattern.matcher(time);
					if (!timeMatcher.matches()) {
						startTimeView.setText("--:--:--");
					} else {
						startTimeView.setText(time);
					}
				}
			}
			scheduleProgressUpdate();
			updateSeekBar();
		}
	};
}
